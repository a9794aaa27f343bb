// A stand-in for GSYVideoPlayer's VideoAllCallBack (com.shuyu.gsyvideoplayer), not the real library:
// only the callbacks this app overrides. Each gets the url and (title, player) as objects.
package com.shuyu.gsyvideoplayer.listener

/**
 * Only five callbacks here; the library's VideoAllCallBack has many more, such as onPlayError and
 * onClickStartIcon.
 */
interface VideoAllCallBack {
    fun onPrepared(url: String?, vararg objects: Any?)
    fun onAutoComplete(url: String?, vararg objects: Any?)
    fun onEnterFullscreen(url: String?, vararg objects: Any?)
    fun onQuitFullscreen(url: String?, vararg objects: Any?)
    fun onClickBlankFullscreen(url: String?, vararg objects: Any?)
}
