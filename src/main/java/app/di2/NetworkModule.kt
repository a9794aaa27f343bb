/*
 * Registers one shared UserSession, so all consumers see the same session state.
 */
package app.di2

import app.model.UserSession
import org.koin.dsl.module

val networkModule = module {
    single { UserSession() }
}
