/*
 * Contract for any component that can supply the app's AudioService.
 */
package app.player

import cn.pelsarix.swahilifm.service.AudioService

interface AudioServiceProvider {
    fun getAudioService():AudioService
}
