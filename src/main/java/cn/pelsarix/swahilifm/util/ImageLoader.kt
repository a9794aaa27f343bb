/*
 * Loads drawable resources or URLs into ImageViews through Glide, bound to the application
 * instance rather than to the view. The styled paths center-crop and round the corners, using one
 * of two dimens chosen by topCorner. The simple path only disables animation. After each load
 * starts, a grey filter is set whenever the Koin-provided UserSession has isGreyTheme on.
 */
package cn.pelsarix.swahilifm.util

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.widget.ImageView

import cn.pelsarix.swahilifm.AppController
import cn.pelsarix.swahilifm.R

import com.bumptech.glide.Glide

import app.model.UserSession

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import org.koin.core.KoinComponent
import org.koin.core.get

object ImageLoader : KoinComponent {

    fun loadResImage(resId: Int, imageView: ImageView) {
        loadResImageStyled(resId, imageView, topCorner = false)
    }

    fun loadResImageStyled(resId: Int, imageView: ImageView, topCorner: Boolean) {
        // The dimen is converted by getDimensionPixelSize into whole pixels, as RoundedCorners
        // expects.
        val radiusRes = if (topCorner) R.dimen.newsTopCornerRadius else R.dimen.newsCornerRadius
        val cornerRadius = imageView.context.resources.getDimensionPixelSize(radiusRes)
        // Cropping runs before rounding, so the corners are cut from the final cropped bitmap.
        Glide.with(AppController.instance).load(resId)
            .placeholder(R.mipmap.placeholder)
            .transform(CenterCrop(), RoundedCorners(cornerRadius))
            .into(imageView)
        if (get<UserSession>().isGreyTheme) {
            // A saturation of 0 turns each pixel into its grey level. The filter is set on the
            // view, so it also applies to whatever image Glide delivers later.
            imageView.colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) })
        }
    }

    fun loadUrlImage(url: String, imageView: ImageView) {
        loadUrlImageStyled(url, imageView, topCorner = false)
    }

    fun loadUrlImageStyled(url: String, imageView: ImageView, topCorner: Boolean) {
        val radiusRes = if (topCorner) R.dimen.newsTopCornerRadius else R.dimen.newsCornerRadius
        val cornerRadius = imageView.context.resources.getDimensionPixelSize(radiusRes)
        Glide.with(AppController.instance).load(url)
            .placeholder(R.mipmap.placeholder)
            .transform(CenterCrop(), RoundedCorners(cornerRadius))
            .into(imageView)
        if (get<UserSession>().isGreyTheme) {
            imageView.colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) })
        }
    }

    fun loadUrlImageSimple(url: String, imageView: ImageView) {
        Glide.with(AppController.instance).load(url)
            .placeholder(R.mipmap.placeholder)
            .dontAnimate()
            .into(imageView)
        if (get<UserSession>().isGreyTheme) {
            imageView.colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) })
        }
    }
}
