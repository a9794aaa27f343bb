package app.player

import cn.pelsarix.swahilifm.media.MediaManager
import org.koin.core.scope.Scope

object MediaManagerDefinition : Function2<Scope, om.a_2, MediaManager> {
    /**
     * Takes nothing from the scope; any passed parameters are ignored.
     */
    override operator fun invoke(scope: Scope, it: om.a_2): MediaManager {
        return MediaManager()
    }
}
