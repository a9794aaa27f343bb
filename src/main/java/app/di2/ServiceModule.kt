/*
 * Registers a single RadioApiClient instance reused across every injection.
 */
package app.di2

import app.api.RadioApiClient
import org.koin.dsl.module

val serviceModule = module {

    single { RadioApiClient() }
}
