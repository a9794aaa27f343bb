/*
 * Converts between dp, sp and pixel values using the display metrics of the given context, and
 * reads screen size and status bar height. Each call reads the metrics afresh and keeps no state.
 */
package cn.pelsarix.swahilifm.util

import android.content.Context

object DensityUtil {
    /**
     * Adding 0.5 before truncating rounds to nearest for non-negative input: for example, 10dp at
     * density 2.75 gives 27.5 + 0.5 = 28px.
     */
    fun dpToPx(context: Context, dpValue: Float): Int =
        (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()

    fun pxToDp(context: Context, pxValue: Float): Int =
        (pxValue / context.resources.displayMetrics.density + 0.5f).toInt()

    fun pxToDpRounded(context: Context, pxValue: Float): Int =
        (pxValue / context.resources.displayMetrics.density + 0.5f).toInt()

    fun spToPx(context: Context, spValue: Float): Float =
        spValue * context.resources.displayMetrics.scaledDensity + 0.5f

    fun getScreenHeightPx(context: Context): Float =
        context.resources.displayMetrics.heightPixels.toFloat()

    fun getScreenWidthPx(context: Context): Float =
        context.resources.displayMetrics.widthPixels.toFloat()

    fun getStatusBarHeight(context: Context): Int {
        // An id of zero means the system dimen was not found, so the height falls back to 0.
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
    }

    fun displayHeightDp(context: Context): Int =
        pxToDpRounded(context, context.resources.displayMetrics.heightPixels.toFloat())

    fun screenHeightDp(context: Context): Int =
        pxToDpRounded(context, context.resources.displayMetrics.heightPixels.toFloat())
}
