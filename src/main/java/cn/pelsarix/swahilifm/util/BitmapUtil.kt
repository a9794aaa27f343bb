/*
 * Caps a bitmap's size by its longer side.
 */
package cn.pelsarix.swahilifm.util

import android.graphics.Bitmap

object BitmapUtil {
    /**
     * Scales the bitmap down so that its longer side is at most maxSize pixels, keeping the aspect
     * ratio. A bitmap that already fits is returned as it is.
     */
    fun scale(bitmap: Bitmap, maxSize: Int): Bitmap {
        val longer = Math.max(bitmap.width, bitmap.height)
        if (longer <= maxSize) return bitmap
        // Integer maths: a 4000x3000 bitmap with maxSize 1000 becomes 1000x750; the floor of 1
        // keeps a very thin side from reaching 0.
        val width = Math.max(1, bitmap.width * maxSize / longer)
        val height = Math.max(1, bitmap.height * maxSize / longer)
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }
}
