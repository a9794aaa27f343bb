package model

import android.app.Activity
import android.os.Build

/**
 * The device and app a request comes from; every account request bean carries one.
 */
class ClientInfo(activity: Activity) {
    private val os = "android"
    private val osVersion: String = Build.VERSION.RELEASE ?: ""
    private val model: String = Build.MODEL ?: ""
    private val packageName: String = activity.packageName
    private val appVersion: String =
        activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: ""
}
