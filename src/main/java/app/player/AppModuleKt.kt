package app.player

/**
 * Holds what MediaModuleDefinition registers: a single MediaManager.
 */
val module: nm.a_2 = sm.c_2.b(false, false, MediaModuleDefinition, 3, null)
