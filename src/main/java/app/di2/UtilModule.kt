/*
 * Registers one MissionManager singleton, created lazily on first injection.
 */
package app.di2

import cn.pelsarix.swahilifm.util.MissionManager
import org.koin.dsl.module

val utilModule = module {

    single {
        MissionManager()
    }

}
