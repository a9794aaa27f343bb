/*
 * Koin definition: each call ignores scope and parameters and returns a new MediaManager.
 */
package app.player

import cn.pelsarix.swahilifm.media.MediaManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object MediaManagerDefinition : Function2<Scope, DefinitionParameters, MediaManager> {
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): MediaManager {
        return MediaManager()
    }
}
