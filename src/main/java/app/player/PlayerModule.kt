/*
 * Koin module holding the player definitions from MediaModuleDefinition.
 */
package app.player

import org.koin.core.module.Module
import org.koin.dsl.module

val playerModule: Module = module(false, false, MediaModuleDefinition)
