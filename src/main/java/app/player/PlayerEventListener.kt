/*
 * Callbacks ExoMediaPlayer fires for errors, buffering, readiness and playback end.
 */
package app.player

interface PlayerEventListener {
    fun onError(error: String)
    fun onPlaybackEnded()
    fun onBufferingChanged(isBuffering: Boolean)
    fun onPlayWhenReadyChanged(playWhenReady: Boolean)
    fun onReadyChanged(ready:Boolean)
}
