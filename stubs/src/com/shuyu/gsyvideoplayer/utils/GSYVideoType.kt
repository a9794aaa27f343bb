// A stand-in for GSYVideoPlayer's GSYVideoType (com.shuyu.gsyvideoplayer), not the real library:
// the players here always render into a TextureView.
package com.shuyu.gsyvideoplayer.utils

object GSYVideoType {
    const val TEXTURE = 0

    /**
     * Fixed at TEXTURE here; GSYVideoPlayer lets setRenderType pick another kind of render view.
     */
    @JvmStatic
    fun getRenderType(): Int = TEXTURE
}
