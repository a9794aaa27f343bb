package app.di2

import ji.h0_2
import org.koin.core.qualifier.named
import org.koin.dsl.module

const val scopeName = "main"

val mainModule = module {

    single { }

    // Factory builds a new instance per lookup; callers must request it with named("main").
    factory<h0_2>(named(scopeName)) { mi.a_2.c() }
}
