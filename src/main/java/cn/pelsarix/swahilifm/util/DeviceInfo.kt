/*
 * Reports device and app facts for callers: carrier name, a coarse network label, screen size,
 * fixed app version values, OS release, model and a fresh random UUID. Each member queries system
 * services or Build fields on demand and holds no state.
 */
package cn.pelsarix.swahilifm.util

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.DisplayMetrics

import java.util.UUID

object DeviceInfo {

    fun networkOperatorName(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return tm.networkOperatorName
    }

    fun networkType(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, this returns the literal text "null", not a Kotlin null.
        val netInfo = cm.activeNetworkInfo ?: return "null"
        return when {
            netInfo.type == ConnectivityManager.TYPE_WIFI -> "WIFI"
            // Mobile subtypes map to generation labels. Any subtype not listed, and any transport
            // other than Wi-Fi or mobile, yields an empty string.
            netInfo.type == ConnectivityManager.TYPE_MOBILE -> when (netInfo.subtype) {
                TelephonyManager.NETWORK_TYPE_GPRS,
                TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA -> "2G"
                TelephonyManager.NETWORK_TYPE_UMTS,
                TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A -> "3G"
                TelephonyManager.NETWORK_TYPE_LTE -> "4G"
                TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_EVDO_B -> "3G"
                else -> ""
            }
            else -> ""
        }
    }

    fun screenResolution(activity: Activity): String {
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        // Height comes first, so a portrait display 1080 pixels wide gives something like
        // "1920x1080".
        return "" + metrics.heightPixels + "x" + metrics.widthPixels
    }

    val versionName: String
        get() = "2.3.3".replace("a", "")

    val osVersion: String
        get() = Build.VERSION.RELEASE

    /**
     * The context argument is not read; the value comes only from Build fields.
     */
    fun deviceModel(context: Context?): String =
        "" + Build.MANUFACTURER + " " + Build.MODEL

    val versionCode: Int
        get() = 236


      fun generateUuid():String{
          return  UUID.randomUUID().toString()
      }


}
