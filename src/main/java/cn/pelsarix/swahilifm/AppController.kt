/*
 * Starts the app's shared services when the process is created. Koin is started first, since every
 * later get call resolves its object from the listed modules. The resolved objects are then wired
 * together: the progress cache goes into the media manager, and the session goes into the API
 * client and the mission manager. The screen size is stored on the session before the analytics
 * SDKs start. On terminate, the media manager's receivers are released.
 */
package cn.pelsarix.swahilifm

import android.app.Application
import android.view.WindowManager
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.util.MissionManager
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.umeng.commonsdk.UMConfigure
import kotlin.properties.Delegates
import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import app.player.PlaybackProgressCache
import app.player.playerModule
import app.model.UserSession
import app.di2.dataModule
import app.di2.localeModule
import app.di2.mainModule
import app.di2.networkModule
import app.di2.serviceModule
import app.di2.utilModule
import app.api.RadioApiClient

public class AppController : Application() {
  /**
   * Filled from Koin in onCreate; reading it earlier throws.
   */
  public lateinit var userSession: UserSession

  public lateinit var networkManager: RadioApiClient

  public fun initAnalytics() {
    // No manifest merger here, so Firebase's init provider is not declared: FirebaseApp starts here.
    FirebaseApp.initializeApp(this)
    // Nor Facebook's: its SDK (login button, LoginManager) starts here, with the app id of the manifest.
    @Suppress("DEPRECATION")
    FacebookSdk.sdkInitialize(this)
    UMConfigure.setLogEnabled(false)
    // Umeng pre-initialisation is done with logging off, using the app id and channel from
    // resources.
    UMConfigure.preInit(this, getString(R.string.umeng_app_id), getString(R.string.umeng_channel))
    FirebaseAnalytics.getInstance(this).setUserProperty("channel", getString(R.string.umeng_channel))
  }

  public override fun onCreate() {
    super.onCreate()
    // Set before anything else, so the companion's notNull delegate stops throwing on read.
    instance = this
    val modules = listOf(
        dataModule,
        serviceModule,
        playerModule,
        mainModule,
        utilModule,
        networkModule,
        localeModule)
    startKoin {
      androidContext(this@AppController)
      modules(modules)
    }
    this.userSession = get<UserSession>()
    this.networkManager = get<RadioApiClient>()
    val playbackCache = get<PlaybackProgressCache>()
    val manager = get<MediaManager>()
    val missionManager = get<MissionManager>()
    // These links must be made before any of these objects is used.
    manager.setProgressManager(playbackCache)
    networkManager.attachSession(userSession)
    missionManager.setNetworkManager(networkManager)
    missionManager.setUserSession(userSession)
    val display = (getSystemService(WINDOW_SERVICE) as WindowManager).defaultDisplay
    // Display size in pixels at start-up; it is set only here.
    userSession.screenWidth = display.width
    userSession.screenHeight = display.height
    initAnalytics()
  }

  public override fun onTerminate() {
    super.onTerminate()
    val manager = get<MediaManager>()
    // Releases the broadcast receivers of the MediaManager resolved from Koin.
    manager.unregisterReceivers()
  }

  public companion object {
    /**
     * Throws IllegalStateException if read before onCreate assigns it.
     */
    public var instance: AppController by Delegates.notNull()
  }
}
