/*
 * Registers one PlaybackProgressCache singleton with Koin, shared by every injection.
 */
package app.di2

import app.player.PlaybackProgressCache
import org.koin.dsl.module

val dataModule = module {
    single { PlaybackProgressCache() }
}
