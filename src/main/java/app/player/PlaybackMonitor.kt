/*
 * Callbacks for playback progress, media incidents and play model status changes.
 */
package app.player

import app.model.PlayModel
import cn.pelsarix.swahilifm.media.MediaIncident

interface PlaybackMonitor {
    fun onProgressChanged(current: Int, duration: Int)
    fun onIncident(incident: MediaIncident)
    fun onStatusChanged(model: PlayModel)
}
