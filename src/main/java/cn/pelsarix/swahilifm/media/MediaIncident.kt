/*
 * Plain enum with no payload; receivers tell events apart only by the constant.
 */
package cn.pelsarix.swahilifm.media

/**
 * Player events that AudioService reports to MediaManager and its PlaybackMonitor listeners.
 */
enum class MediaIncident {
    MediaPlay,
    MediaPause,
    MediaFinish,
    MediaError,
    MediaPrepared,
    MediaUpdate,
    BufferingStart,
    BufferingEnd
}
