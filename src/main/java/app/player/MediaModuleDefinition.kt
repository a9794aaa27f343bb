package app.player

import cn.pelsarix.swahilifm.media.MediaManager
import km.b_2
import org.koin.core.definition.Kind

object MediaModuleDefinition : Function1<nm.a_2, Unit> {
    override operator fun invoke(module: nm.a_2) {
        val definition = MediaManagerDefinition
        val kind: Kind = Kind.Single
        // Kind.Single makes every MediaManager lookup share one instance built by
        // MediaManagerDefinition.
        val beanDefinition = b_2(null, null, MediaManager::class)
        beanDefinition.p(definition)
        beanDefinition.r(kind)
        val options = km.e_2(false, false)
        module.a(beanDefinition, options)
    }
}
