/*
 * Provides a single UserHttpManager built from AppController.instance with the "swahili" argument.
 */
package app.di2

import app.userhttp.UserHttpManager
import cn.pelsarix.swahilifm.AppController
import org.koin.dsl.module

val localeModule = module {
    single { UserHttpManager(AppController.instance, "swahili") }
}
