/*
 * Registers MediaManagerDefinition as a single shared instance in the given Koin module.
 */
package app.player

import org.koin.core.module.Module

object MediaModuleDefinition : Function1<Module, Unit> {
    override operator fun invoke(module: Module) {
        module.single(null, false, false, MediaManagerDefinition)
    }
}
