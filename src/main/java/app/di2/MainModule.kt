/*
 * Supplies Android's main-thread RxJava Scheduler, injectable under a qualifier.
 */
package app.di2

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Injection sites must request this exact name through named(), or resolution fails.
 */
const val mainSchedulerName = "main"

val mainModule = module {

    single { }

    // Factory scope re-runs the lambda on each lookup.
    factory<Scheduler>(named(mainSchedulerName)) { AndroidSchedulers.mainThread() }
}
