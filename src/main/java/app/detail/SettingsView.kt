package app.detail

import android.content.Intent
import android.os.Handler
import android.text.format.Formatter
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.NestedScrollView

import app.api.RadioApiClient
import app.model.UserSession

import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.ui.activity.ForgetPasswordActivity
import cn.pelsarix.swahilifm.ui.activity.WebActivity
import cn.pelsarix.swahilifm.ui.fragment.AboutUsFragment
import cn.pelsarix.swahilifm.util.CacheUtil
import cn.pelsarix.swahilifm.util.DensityUtil
import cn.pelsarix.swahilifm.util.PrefsStore

import com.facebook.login.LoginManager
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import org.greenrobot.eventbus.EventBus

/**
 * [SettingsView] manages the UI and interactions for the app's settings screen.
 *
 * Responsibilities:
 * - Displaying current cache, version, and notification statuses.
 * - Handling user actions such as clearing cache, logging out, and toggling notifications.
 *
 * @param activity The containing [MainActivity].
 * @param userSession The user's current authentication and account state.
 * @param networkManager The network manager.
 */
class SettingsView(
    val activity: MainActivity?,
    val userSession: UserSession,
    val networkManager: RadioApiClient,
) : View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    lateinit var wholeView: NestedScrollView

    // 通知开关
    lateinit var notificationSwitch: SwitchCompat

    // 任务完成提示开关
    lateinit var taskCompleteSwitch: SwitchCompat

    // Asks before playing audio off Wi-Fi (MediaManager.play reads "wifi_reminder")
    lateinit var wifiReminderSwitch: SwitchCompat

    lateinit var buttonClearCache: LinearLayout

    lateinit var textCacheSize: TextView

    lateinit var buttonTermUsage: LinearLayout

    lateinit var buttonPrivacyPolicy: LinearLayout

    lateinit var buttonAboutUs: LinearLayout

    lateinit var buttonVersion: LinearLayout

    lateinit var buttonModifyPassword: LinearLayout

    lateinit var textVersion: TextView

    lateinit var buttonLogout: AppCompatButton

    /**
     * Finds and initializes UI references, setting up listeners for all interactive elements
     * including buttons, switches, and a secret trigger for Test Mode.
     */
    fun bindViews(view: View) {
        wholeView = view.findViewById(R.id.whole_view)

        buttonModifyPassword = view.findViewById(R.id.button_modify_password)
        buttonModifyPassword.setOnClickListener(this)

        notificationSwitch = view.findViewById(R.id.switch_notification)
        notificationSwitch.setOnCheckedChangeListener(this)

        taskCompleteSwitch = view.findViewById(R.id.switch_allow_mission_tip)
        taskCompleteSwitch.setOnCheckedChangeListener(this)

        wifiReminderSwitch = view.findViewById(R.id.switch_wifi_reminder)
        wifiReminderSwitch.setOnCheckedChangeListener(this)

        buttonClearCache = view.findViewById(R.id.button_clear_cache)
        buttonClearCache.setOnClickListener(this)

        textCacheSize = view.findViewById(R.id.text_cache_size)

        buttonTermUsage = view.findViewById(R.id.button_term_usage)
        buttonTermUsage.setOnClickListener(this)

        buttonPrivacyPolicy = view.findViewById(R.id.button_privacy_policy)
        buttonPrivacyPolicy.setOnClickListener(this)

        buttonAboutUs = view.findViewById(R.id.button_about_us)
        buttonAboutUs.setOnClickListener(this)

        textVersion = view.findViewById(R.id.text_version)

        buttonLogout = view.findViewById(R.id.buttonLogout)
        buttonLogout.setOnClickListener(this)

        buttonVersion = view.findViewById(R.id.button_current_version)
        // Returning true consumes the long press so no click follows it; in this class this is the
        // only way to reach the test mode dialog.
        buttonVersion.setOnLongClickListener {
            showTestModeDialog()
            true
        }

        // Set once here so the button matches the session before any click; onClick refreshes it
        // after logout.
        updateLogoutVisibility()
    }

    fun showTestModeDialog(){
        // Without an activity there is no context for the dialog, so the long press does nothing.
        val context = activity?: return

        if(userSession.testMode){
            // the app is in test mode, exit the test mode
            val b = androidx.appcompat.app.AlertDialog.Builder(context)
            b.setTitle("TEST MODE")
            b.setMessage("Are you sure to exit test mode?")
            b.setPositiveButton(R.string.yes)
            { dialog, which ->
                PrefsStore.writeBoolean(context, "testMode", false)
                // Test mode is changed only by writing the flag and ending the process one second
                // later; nothing on this screen applies the new value directly.
                Handler().postDelayed({ System.exit(1) }, 1000L)
            }
            b.setNegativeButton(R.string.no){ dialog, which ->
                dialog.dismiss()
            }
            b.show()
        }else{
            // input the password
            val b = androidx.appcompat.app.AlertDialog.Builder(context)
            b.setTitle("Access Code")
            val inputField = EditText(context)
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.setMargins(
                DensityUtil.dpToPx(context, 30f),
                DensityUtil.dpToPx(context, 10f),
                DensityUtil.dpToPx(context, 30f),
                DensityUtil.dpToPx(context, 10f))
            inputField.layoutParams = lp
            b.setView(inputField)
            b.setPositiveButton(R.string.yes){ dialog, which ->
                if(inputField.text.toString() == "TEST_ACCESS_CODE"){
                    PrefsStore.writeBoolean(context, "testMode", true)
                    Handler().postDelayed({System.exit(1)}, 1000L)
                }
            }
            b.setNegativeButton(R.string.cancel){ dialog, which ->
                dialog.dismiss()
            }
            b.show()
        }
    }

    /**
     * Synchronizes UI components with the current application settings and cache data.
     * Fetches the latest cache size and loads user notification preferences from storage.
     */
    fun updateUi() {
        textVersion.text = "2.3.3"
        // Recomputed on every updateUi call, so the label follows cache growth between visits.
        textCacheSize.text = Formatter.formatFileSize(textCacheSize.context, CacheUtil.getCacheSize(textCacheSize.context))

        // The first two switches default to on when nothing is stored, the Wi-Fi reminder to off.
        // Assigning isChecked runs onCheckedChanged only when the state actually changes, and that
        // call writes the same value back.
        notificationSwitch.isChecked = PrefsStore.readBoolean(notificationSwitch.context, "allow_notification", true)
        taskCompleteSwitch.isChecked = PrefsStore.readBoolean(taskCompleteSwitch.context, "allow_task_completes_tip", true)
        wifiReminderSwitch.isChecked = PrefsStore.readBoolean(wifiReminderSwitch.context, "wifi_reminder", false)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView == notificationSwitch) {
            // The preference is written before any permission check, so the switch state is kept
            // even if the user then declines the permission.
            PrefsStore.writeBoolean(buttonView.context, "allow_notification", isChecked)
            if (isChecked) {
                // isPressed separates a user tap from a programmatic setChecked, such as the one
                // in updateUi, so restoring the saved state never prompts for permission or shows
                // the granted notification.
                if (buttonView.isPressed) {
                    val activity = activity
                    if (activity != null && !activity.hasNotificationPermission()) {
                        activity.requestNotificationPermission()
                    } else if (activity != null && activity.hasNotificationPermission()) {
                        activity.showPermissionGrantedNotification()
                    }
                }
                FirebaseMessaging.getInstance()
                    .subscribeToTopic("ohla")
                    .addOnCompleteListener { task ->
                        task.isSuccessful
                    }
            } else {
                FirebaseMessaging.getInstance()
                    .unsubscribeFromTopic("ohla")
                    .addOnCompleteListener { task ->
                        task.isSuccessful
                    }
            }
        } else if (buttonView == taskCompleteSwitch) {
            PrefsStore.writeBoolean(buttonView.context, "allow_task_completes_tip", isChecked)
        } else if (buttonView == wifiReminderSwitch) {
            PrefsStore.writeBoolean(buttonView.context, "wifi_reminder", isChecked)
        }
    }

    /**
     * Handles user interactions within the settings screen.
     *
     * Performs tasks such as navigating to sub-screens, signing out,
     * and clearing the cache.
     */
    override fun onClick(view: View?) {
        // Views that match no branch are ignored.
        when {
            // 清除缓存
            view == buttonClearCache -> {
                // With no activity the click is ignored and no dialog is built.
                val activity = activity
                if (activity != null) {
                    val b = androidx.appcompat.app.AlertDialog.Builder(activity)
                    b.setTitle(R.string.clear_cache)
                    b.setMessage(R.string.sure_to_clear_cache)
                    b.setPositiveButton(R.string.yes) { _, _ ->
                        CacheUtil.clearCache(activity)
                        // The size is measured again after clearing so the label shows what
                        // remains rather than a computed zero.
                        textCacheSize.text = Formatter.formatFileSize(textCacheSize.context, CacheUtil.getCacheSize(textCacheSize.context))
                    }
                    b.setNegativeButton(R.string.no) { dialog, _ ->
                        dialog.dismiss()
                    }
                    b.show()
                }
            }
            view == buttonLogout -> {
                // Sign-out must run before updateLogoutVisibility so that isLoggedIn already
                // reflects the signed-out state when the button is hidden.
                userSession.clearUser(activity)
                // It is shown on wholeView before onBackPressed navigates away.
                Snackbar.make(wholeView, R.string.sign_out_successfully, Snackbar.LENGTH_SHORT).show()
                activity?.onBackPressed()
                EventBus.getDefault().post("signOut")
                LoginManager.getInstance().logOut()
                updateLogoutVisibility()
            }
            view == buttonAboutUs -> {
                activity?.navigateToFragment(AboutUsFragment.newInstance(), "aboutUs")
            }
            view == buttonTermUsage -> {
                openWebPage("https://docs.example/policy/Term-of-usage.htm")
            }
            view == buttonPrivacyPolicy -> {
                openWebPage("https://docs.example/policy/Privacy-policy.htm")
            }
            view == buttonModifyPassword -> {
                activity?.startActivity(Intent(activity, ForgetPasswordActivity::class.java))
            }
        }
    }

    fun openWebPage(url: String) {
        // The address travels in the "url" extra. Nothing opens when activity is null.
        activity?.startActivity(Intent(activity, WebActivity::class.java).apply { putExtra("url", url) })
    }

    /**
     * Toggles the visibility of the "Log Out" button based on the current authentication status.
     */
    fun updateLogoutVisibility() {
        buttonLogout.visibility = if (userSession.isLoggedIn) View.VISIBLE else View.GONE
    }
}
