/*
 * Hosts the app's main screen: four bottom-navigation tabs, pages stacked on the fragment back
 * stack, and a bottom-sheet player container. onCreate applies the theme, then builds the views
 * and tabs. It binds and starts AudioService, loads navigation categories from both the network
 * and a local cache, and checks the login session. It then routes the launch intent, fetches a
 * default live channel, and sets up analytics and a notification channel. Tabs are switched by
 * hide and show in one container, tracked by lastTabIndex. navigateToFragment pushes pages over
 * the current tab, and onBackPressed restores toolbar, title and bottom bar from the name of the
 * entry left on top.
 */
package cn.pelsarix.swahilifm

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.network.response.GetNavigateResponse
import cn.pelsarix.swahilifm.service.AudioService
import cn.pelsarix.swahilifm.ui.BaseActivity
import cn.pelsarix.swahilifm.ui.BaseFragment
import cn.pelsarix.swahilifm.ui.fragment.CheckInFragment
import cn.pelsarix.swahilifm.ui.fragment.DetailFragment
import cn.pelsarix.swahilifm.ui.fragment.HistoryFragment
import cn.pelsarix.swahilifm.ui.fragment.MeFragment
import cn.pelsarix.swahilifm.ui.fragment.NavigationFragment
import cn.pelsarix.swahilifm.ui.fragment.SearchFragment
import cn.pelsarix.swahilifm.util.HandleClick
import cn.pelsarix.swahilifm.util.MediaContentUtils
import cn.pelsarix.swahilifm.util.ModelMapper
import cn.pelsarix.swahilifm.util.PrefsStore
import cn.pelsarix.swahilifm.util.StatisticsUtil

import app.userhttp.UserHttpManager
import app.api.RadioApiClient
import app.api.ResultCallback
import app.login.MiniPlayerController
import controller.PlayerController
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager
import app.api.response.GetLiveChannelResponse
import model.VerifySessionResponse
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import app.model.UserSession

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.koin.android.ext.android.get

/**
 * Implements ServiceConnection so the activity itself is passed to bindService and unbindService.
 * Implements View.OnClickListener so the toolbar buttons share one handler, onClick, which tells
 * them apart by comparing the clicked view against each button field.
 */
class MainActivity : BaseActivity(), ServiceConnection, View.OnClickListener {
    // =========================
    // UI / Views (lateinit)
    // =========================
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<FrameLayout>
    private lateinit var buttonBack: ImageView
    private lateinit var buttonCheckIn: ImageView
    private lateinit var buttonSearch: ImageView
    private lateinit var buttonTopRight: TextView
    private lateinit var bottomNavigationView: BottomNavigationView
    private lateinit var mainFragment: NavigationFragment
    private lateinit var toolbar: Toolbar
    private lateinit var viewFunction: FrameLayout
    private lateinit var viewToolbar: RelativeLayout
    private lateinit var textTitle: TextView
    // =========================
    // State: current tab/index
    // =========================
    private var lastTabIndex = 0
    /**
     * Guards mainFragment.onNavigationLoaded so it runs at most once, even though the cache path
     * and the network path in loadNavigateData can both deliver categories.
     */
    private var mainFragmentShown = false
    // =========================
    // Permissions &results
    // =========================
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<String>
    // =========================
    // Dependencies (Koin)
    // =========================
    private val mediaManager: MediaManager = get()
    /**
     * These dependencies come from Koin while the activity object is being constructed, so they
     * are already available when onCreate starts.
     */
    private val userSession: UserSession = get()
    private val apiService: RadioApiClient = get()
    private val userHttpManager: UserHttpManager = get()
    // =========================
    // Controllers
    // =========================
    private val miniPlayerController: MiniPlayerController = MiniPlayerController(this, mediaManager)
    /**
     * Both controllers are built at construction time. Their views are handed over later in
     * initViews through bindViews, bindMediaListener and attachContainer.
     */
    private val playerController: PlayerController = PlayerController(this, mediaManager)
    // =========================
    // Tab fragments
    // =========================
    private var tabFragments = ArrayList<BaseFragment>()
    // =========================
    // Notifications
    // =========================
    private val channelId = "CHECHE"
    /**
     * Lazy so getSystemService is not called during construction, before the activity has a base
     * context. The first read happens in createNotificationChannel.
     */
    private val notificationManagerLazy = lazy {
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }
    val notificationManager: NotificationManager get() = notificationManagerLazy.value
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate and setContentView so the inflated layout
        // uses it. Grey wins if both flags are set.
        if (userSession.isGreyTheme) {
            setTheme(R.style.Theme_Cheche_Grey)
        } else if (userSession.isRedTheme) {
            setTheme(R.style.Theme_Cheche_Red)
        }
        // The tab fragments are made anew below, so none is restored from saved state.
        super.onCreate(null)
        setContentView(R.layout.activity_main)
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        // The player manager is chosen before any view exists, so video players created later use
        // Exo2PlayerManager.
        initPlayerFactory()
        initViews()
        // initViews must run first: the callbacks started by loadNavigateData call mainFragment,
        // which is assigned only in initViews.
        initAudioAndMessaging()
        loadNavigateData()
        syncUserData()
        handleIntent(intent)
        loadDefaultChannel()
        initUmeng()
        permissionHelper.bind(this)
        // Registered in onCreate, as activity-result launchers must be registered before the
        // activity is started. requestNotificationPermission relies on this lateinit being set.
        requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            onNotificationPermissionResult(isGranted)
        }
        // On Android O and later, a notification posted with channelId needs this channel to exist
        // first.
        createNotificationChannel()


    }
    override fun onResume() {
        super.onResume()
        GSYVideoManager.onResume()
    }
    override fun onPause() {
        super.onPause()
    }
    override fun onDestroy() {
        super.onDestroy()
        // unbindService pairs with the bindService call in initAudioAndMessaging. Because the
        // service was also started with startService, unbinding alone does not stop it.
        GSYVideoManager.releaseAllVideos()
        unbindService(this)
    }
    private fun initPlayerFactory() {
        PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
    }
    private fun syncUserData() {
        if (userSession.isLoggedIn) {
            // If the check returns a response whose code is anything but "0", for example "1", the
            // stored user is cleared. A network error or a null response leaves the session as it
            // is.
            userHttpManager.verifySession(this,userSession.session,object : ResultCallback<VerifySessionResponse> {
                override fun onError(e: Throwable?) { }
                override fun onSuccess(r: VerifySessionResponse?) { r?.takeUnless { it.code == "0" }?.let { userSession.clearUser(this@MainActivity) } }
            })
        }
        // Runs whether or not a user is logged in.
        apiService.syncServiceTime()
    }
    private fun initViews() {
        miniPlayerController.bindViews()
        toolbar = findViewById(R.id.toolbar)
        viewToolbar = findViewById(R.id.view_toolbar)
        buttonSearch = findViewById(R.id.button_search)
        buttonSearch.setOnClickListener(this)
        buttonCheckIn = findViewById(R.id.button_check_in)
        buttonCheckIn.setOnClickListener(this)
        viewFunction = findViewById(R.id.view_top_function)
        buttonTopRight = findViewById(R.id.button_top_right)
        buttonTopRight.setOnClickListener(this)
        buttonBack = findViewById(R.id.button_back)
        buttonBack.setOnClickListener(this)
        textTitle = findViewById(R.id.text_title)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            title = ""
            elevation = 0f
        }
        bottomNavigationView = findViewById(R.id.nav_view)
        // The order of this list fixes the tab indices: 0 home, 1 and 2 navigation pages, 3
        // MeFragment. showTab, the menu handler below and onActivityResult all rely on these
        // indices.
        mainFragment = NavigationFragment.create()
        tabFragments.apply {
            add(mainFragment)
            add(NavigationFragment.newInstance(1))
            add(NavigationFragment.newInstance(2))
            add(MeFragment.newInstance())
        }
        bottomNavigationView.setOnItemSelectedListener(object :
            NavigationBarView.OnItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                // Returning true makes the menu item show as selected. An unknown id returns
                // false, so the selection stays where it was.
                when (item.itemId) {
                    R.id.navigation_home -> {
                        showTab(0)
                        StatisticsUtil.reportTabClick(this@MainActivity,"Home",0)
                        return true
                    }
                    R.id.navigation_video -> {
                        showTab(1)
                        StatisticsUtil.reportTabClick(this@MainActivity,"Video",1)
                        return true
                    }
                    R.id.navigation_voice -> {
                        showTab(2)
                        StatisticsUtil.reportTabClick(this@MainActivity,"Voice",2)
                        return true
                    }
                    R.id.navigation_me -> {
                        showTab(3)
                        StatisticsUtil.reportTabClick(this@MainActivity,"Me",3)
                        return true
                    }
                }
                return false
            }
        })
        // On this first call index and lastTabIndex are both 0. Tab 0 is hidden, added and shown
        // in one transaction, and it ends up visible.
        showTab(lastTabIndex)
        miniPlayerController.bindMediaListener()
        val player = findViewById<FrameLayout>(R.id.player)
        playerController.attachContainer(player)
        // With a peek height of 0 and isHideable set, the collapsed state shows nothing.
        // expandPlayer and collapsePlayer therefore switch the sheet between full height and no
        // height.
        bottomSheetBehavior = BottomSheetBehavior.from(player)
        bottomSheetBehavior.apply {
            isHideable = true
            peekHeight = 0
        }
        if (userSession.isGreyTheme) {
            toolbar.setBackgroundResource(R.drawable.bg_toolbar_grey)
            bottomNavigationView.apply {
                itemTextColor = ColorStateList.valueOf(ContextCompat.getColor(this@MainActivity, R.color.colorPrimaryGrey))
            }
        } else if (userSession.isRedTheme) {
            toolbar.setBackgroundResource(R.color.red4red)
            bottomNavigationView.apply {
                itemTextColor = ColorStateList.valueOf(ContextCompat.getColor(this@MainActivity, R.color.red4red))
                // ColorStateList takes the first entry that matches. Checked items get red, and
                // the second entry catches every other state and gets the inactive colour.
                val states = arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf(0)
                )
                val colors = intArrayOf(
                    ContextCompat.getColor(this@MainActivity, R.color.red4red),
                    ContextCompat.getColor(this@MainActivity, R.color.inactivityColor)
                )
                itemIconTintList = ColorStateList(states, colors)
            }
        } else {
            bottomNavigationView.apply {
                // A null tint list leaves the menu icons in their own drawable colours.
                itemIconTintList = null
            }
        }
    }
    private fun initAudioAndMessaging() {
        // Binding with BIND_AUTO_CREATE supplies the binder to onServiceConnected. startService
        // keeps the service running after onDestroy unbinds it.
        Intent(this, AudioService::class.java).also { intent ->
            bindService(intent, this, Context.BIND_AUTO_CREATE)
            startService(intent)
        }
        // The preference defaults to true, so a device with no stored value subscribes to the
        // topic.
        if (PrefsStore.readBoolean(this, "allow_notification", true)) {
            FirebaseMessaging.getInstance().subscribeToTopic("ohla")
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("ohla")
        }
    }
    private fun initUmeng() {
        UMConfigure.init(AppController.instance,getString(R.string.umeng_app_id),getString(R.string.umeng_channel),UMConfigure.DEVICE_TYPE_PHONE,"")
        UMConfigure.submitPolicyGrantResult(AppController.instance,true)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }
    private fun loadDefaultChannel() {
        apiService.getLiveChannel(0,object
            : ResultCallback<GetLiveChannelResponse> {
            override fun onError(e: Throwable?) { }
            override fun onSuccess(response: GetLiveChannelResponse?) {
                // Only the first channel is kept. A null or empty list leaves the previous
                // defaultChannel unchanged.
                response?.data?.takeIf { it.isNotEmpty() }?.let { userSession.defaultChannel = it[0] }
            }
        })
    }
    private fun loadNavigateData() {
        // 1) Network: navigation level1
        apiService.getNavigate(1, 0, object : ResultCallback<GetNavigateResponse> {
            override fun onError(e: Throwable?) { }
            override fun onSuccess(response: GetNavigateResponse?) {
                response
                    ?.takeIf { it.data.size > 0 }
                    ?.let {
                        userSession.storage.put("navigationLevel1", it)
                        userSession.categories = it.data
                        showMainFragmentIfNeeded()
                    }
            }
        })
        // 2) 读取本地缓存的导航数据
        val localNavigate = Observable.create<GetNavigateResponse> { emitter ->
            val cached = userSession.storage.getObject("navigationLevel1")
            // Emits at most one item and then completes. A missing cache entry, or one of another
            // type, emits nothing, so the subscriber never runs. The read happens on the IO
            // scheduler and delivery on the main thread.
            if (cached is GetNavigateResponse) {
                emitter.onNext(cached)
            }
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())            // IO
            .observeOn(AndroidSchedulers.mainThread())    // Main
        // 3) 订阅并更新 UI
        localNavigate.subscribe { response ->
            if (response.data.isNotEmpty()) {
                // An empty cached list is ignored, so the network result can still trigger the
                // first display.
                userSession.categories = response.data
                showMainFragmentIfNeeded()
            }
        }
    }
    private fun showMainFragmentIfNeeded(){
        if (!mainFragmentShown){
            mainFragment.onNavigationLoaded()
            mainFragmentShown = true
        }
    }
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape hides both the toolbar and the player. Any other orientation brings back only
        // the toolbar; the player comes back through resumePlayerView.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                toolbar.visibility = View.GONE
                hidePlayer()
            }
            else -> {
                toolbar.visibility = View.VISIBLE
            }
        }
    }
    fun requestNotificationPermission() {
        // Below Android 13 notifications need no runtime grant. Nothing is launched, and
        // onNotificationPermissionResult is not called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
    fun hasNotificationPermission(): Boolean {
        // Always true below Android 13. From Android 13 on, true only if POST_NOTIFICATIONS has
        // been granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(this,Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
    }
    private fun onNotificationPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            showPermissionGrantedNotification()
        } else {
            Snackbar.make(findViewById<View>(android.R.id.content).rootView, "Please grant Notification permission from App Settings", Snackbar.LENGTH_LONG).show()
        }
    }
    fun showPermissionGrantedNotification() {
        val builder = NotificationCompat.Builder(this, channelId).setSmallIcon(R.drawable.main_logo).setContentTitle("You successfully enabled notifications").setPriority(NotificationCompat.PRIORITY_HIGH)
        // The fixed id 1 means repeated grants replace the same notification instead of stacking
        // new ones.
        NotificationManagerCompat.from(this).notify(1, builder.build())
    }
    private fun createNotificationChannel(){
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
            val name = "Important Notification Channel"
            val descriptionText = "This notification contains important announcement, etc."
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(channelId, name, importance).apply { description = descriptionText }
            notificationManager.createNotificationChannel(channel)
        }
    }
    override fun onBackPressed() {
        // Back is handled in priority order. An expanded player is collapsed first, and that
        // consumes the press. Next, fullscreen video is exited. Otherwise video is paused and the
        // screen chrome is set up for whatever will be on top after the pop.
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            collapsePlayer()
            return
        }
        if (GSYVideoManager.backFromWindowFull(this)) return
        GSYVideoManager.onPause()
        // A count of 0 or 1 means the press returns to a tab. The bottom bar comes back, sliding
        // up if it was hidden, and the main toolbar is restored.
        if (supportFragmentManager.backStackEntryCount <= 1) {
            viewFunction.visibility = View.GONE
            val bottomToTop = AnimationUtils.loadAnimation(this, R.anim.slide_up)
            if (bottomNavigationView.visibility == View.GONE) {
                bottomNavigationView.visibility = View.VISIBLE
                bottomNavigationView.startAnimation(bottomToTop)
            }
            viewToolbar.visibility = View.VISIBLE
            miniPlayerController.setBottomMarginLarge()
        } else {
            // Index count minus 2 is the entry that will be on top once super.onBackPressed pops
            // the current one. This branch runs only when the count is at least 2, so the index is
            // valid. For example, with the stack [search, history], entry 0 "search" gives the
            // search title, the small margin, and a hidden top-right button.
            supportActionBar?.title = MediaContentUtils.getLocalizedTitle(this, supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 2).name.toString())
            textTitle.text = MediaContentUtils.getLocalizedTitle(this, supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 2).name.toString())
            if (supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 2).name.toString() == "detail") {
                miniPlayerController.setBottomMarginLarge()
            } else {
                miniPlayerController.setBottomMarginSmall()
            }
            if (supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 2).name.toString() == "history") {
                buttonTopRight.visibility = View.VISIBLE
            } else {
                buttonTopRight.visibility = View.GONE
            }
        }
        // With an empty back stack the task moves to the background instead of finishing. The
        // activity and its bound service stay alive.
        if (supportFragmentManager.backStackEntryCount <= 0) {
            moveTaskToBack(true)
        } else {
            super.onBackPressed()
        }
    }
    private fun showTab(index: Int) {
        // Every tab fragment stays in the container once added, and switching only hides and
        // shows. This keeps each tab's state. lastTabIndex is updated before the commit, so calls
        // made straight afterwards see the new tab.
        supportFragmentManager.beginTransaction().apply {
            val fragment = tabFragments[index]
            val last = tabFragments[lastTabIndex]
            lastTabIndex = index
            hide(last)
            if (!fragment.isAdded) {
                add(R.id.container, fragment)
            }
            show(fragment)
            commit()
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result goes to the Me tab (avatar camera, gallery and crop).
        if (supportFragmentManager.fragments.size > 0){
            // Index 3 holds the MeFragment, given the list order built in initViews.
            val fragment = tabFragments[3]
            if (fragment is MeFragment) {
                fragment.handleActivityResult(requestCode, resultCode, data)
            }
        }
    }
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { handleIntent(it) }
    }
    /**
     * Handles two kinds of entry. The first is a ContentItem serialized under "content", used by
     * notifications. The second is a URI with type, from and id query parameters. For example,
     * type=game&id=42 opens item 42 with type 12, and id=42 alone opens it with type 1. id=abc
     * makes toInt throw; the exception is caught, and the code falls through to reportDeepLink.
     */
    private fun handleIntent(intent: Intent) {
        // 接收通知携带的新闻详情入口
        val item = (intent.getSerializableExtra("content") as? ContentItem)
        if(item!=null) {
            userSession.storage.remove("notificationNewsItem")
            // Handler() with no argument uses the current thread's looper, the main one here. The
            // item opens 500 ms later.
            Handler().postDelayed({
                HandleClick.handleItemClick(this, item)
            },500)
            return
        }
        // --- 外链参数提取 ---
        val data = intent.data
        var type: String? = null
        var from = "default"
        if (data != null) {
            type = data.getQueryParameter("type")
            from = data.getQueryParameter("from") ?: "default"
            val idStr = data.getQueryParameter("id")
            if (idStr != null) {
                try {
                    val id = idStr.toInt()
                    val item = ContentItem()
                    item.id = id
                    if ("game"==type) {
                        item.type = 12
                    } else {
                        item.type = 1
                    }
                    HandleClick.handleItemClick( this, item)
                    return
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Reached only when no item was opened. This covers intents with no data, where from stays
        // "default", and an id that is missing or fails to parse.
        StatisticsUtil.reportDeepLink(this, from)
    }
    fun expandPlayer(){
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
    fun collapsePlayer() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home is treated as back, but the call still falls through to super and returns its
        // result.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
    override fun onClick(v: View?) {
        when {
            v == buttonSearch -> {
                navigateToFragment(SearchFragment.newInstance(), "search")
            }
            v == buttonCheckIn -> {
                if (userSession.isLoggedIn) {
                    navigateToFragment(CheckInFragment.newInstance(), "checkIn")
                } else {
                    Toast.makeText(this, R.string.tip_need_login, Toast.LENGTH_SHORT).show()
                }
            }
            v == buttonTopRight -> {
                // 调用HistoryFragment的切换方法
                val historyFragment = supportFragmentManager.findFragmentByTag("history") as? HistoryFragment
                if (historyFragment != null) {
                    val isEditMode = historyFragment.toggleEditMode()
                    // 更新按钮文本
                    val buttonText = if (isEditMode) getString(R.string.cancel) else getString(R.string.edit)
                    setTopRightText(buttonText)
                }
            }
            v == buttonBack -> {
                this.onBackPressed()
            }
        }
    }
    /**
     * title is used three ways: as the fragment tag, as the back stack entry name that
     * onBackPressed reads, and as the key for the localized title. Pages are added on top without
     * removing earlier ones; only the current tab is hidden. For example, pushing SearchFragment
     * as "search" from tab 0 hides tab 0 and makes the back stack count 1.
     */
    fun navigateToFragment(fragment: Fragment, title: String) {
        val transaction = supportFragmentManager.beginTransaction()
        val last = tabFragments[lastTabIndex]
        if (last.isAdded) {
            transaction.hide(last)
        }
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            transaction.add(R.id.container, fragment, title)
            transaction.addToBackStack(title)
            transaction.show(fragment)
            transaction.commit()
        supportActionBar?.title = MediaContentUtils.getLocalizedTitle(this, title)
        viewFunction.visibility = View.VISIBLE
        textTitle.text = MediaContentUtils.getLocalizedTitle(this, title)
        val topToBottom = AnimationUtils.loadAnimation(this, R.anim.slide_down)
        // The slide animation plays only when the bar actually changes from visible to gone, so
        // stacking a second page does not replay it.
        if (bottomNavigationView.visibility == View.VISIBLE) {
            bottomNavigationView.visibility = View.GONE
            bottomNavigationView.startAnimation(topToBottom)
        }
        viewToolbar.visibility = View.GONE
        if (fragment is DetailFragment){
            miniPlayerController.setBottomMarginLarge()
        }else{
            miniPlayerController.setBottomMarginSmall()
        }
        if (fragment is HistoryFragment){
            // Each time a history page is pushed, the button label goes back to edit.
            buttonTopRight.text = getString(R.string.edit)
            buttonTopRight.visibility = View.VISIBLE
        }else{
            buttonTopRight.visibility = View.GONE
        }
    }
    fun setTopRightText(text: String) {
        buttonTopRight.text = text
    }

    // Fullscreen video: the toolbar and the player make way, as they do in landscape.
    fun onLandscape() {
        toolbar.visibility = View.GONE
        hidePlayer()
    }

    fun hidePlayer(){
        miniPlayerController.hidePlayer()
    }

    fun setTopRightVisible(visible: Boolean) {
        buttonTopRight.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun resumePlayerView() {
        miniPlayerController.showPlayer()
    }

    fun playCurrentContent(){
        // Plays the default channel stored by loadDefaultChannel.
        val channel = ModelMapper.toPlayModelFromLive(userSession.defaultChannel)
        // The play model comes from the stored default channel, and the live-audio statistic is
        // reported after playback is requested.
        mediaManager.loadAndPlay(channel)
        StatisticsUtil.reportAudioLive(this,channel)
    }
    override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
        // Only AudioService's LocalBinder is handled, and any other binder is ignored.
        // MediaManager receives the service and a reference to this activity.
        if (iBinder is AudioService.LocalBinder) {
            mediaManager.bindService(iBinder.getAudioService())
            mediaManager.setActivity(this)
        }
    }
    override fun onServiceDisconnected(arg0: ComponentName?) {
    }
}
