/*
 * Answers whether the current network is Wi-Fi, by DeviceInfo's classification.
 */
package cn.pelsarix.swahilifm.util

import android.content.Context

object NetworkUtil {
    /**
     * True when the active network is Wi-Fi, as DeviceInfo classifies it.
     */
    fun isWifi(context: Context): Boolean {
        return DeviceInfo.networkType(context) == "WIFI"
    }
}
