/*
 * Builds an instance reflectively by taking a class's first public constructor, cached by class
 * name, and filling each parameter from a Koin scope by its type. createInstance drives the path:
 * getFirstJavaConstructor looks up or saves the constructor, resolveArguments turns each parameter
 * type into a scope lookup, and newInstanceWith calls the constructor and casts the result.
 */
package app.di

import java.lang.reflect.Constructor
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import org.koin.core.scope.Scope

private val constructorCache: ConcurrentHashMap<String, Constructor<*>> = ConcurrentHashMap()

inline fun <reified T : Any> createInstance(context: Scope): T {
    val constructor = getFirstJavaConstructor(T::class)
    return newInstanceWith(constructor, resolveArguments(constructor, context))
}

@Suppress("UNCHECKED_CAST")
inline fun <reified T> newInstanceWith(constructor: Constructor<*>, args: Array<Any>): T = constructor.newInstance(*args) as T

fun resolveArguments(ctor: Constructor<*>, context: Scope): Array<Any> = ctor.parameterTypes.map {
    getWithDefault(context, it.kotlin)
}.toTypedArray()

fun getFirstJavaConstructor(clazz: KClass<*>): Constructor<*> = getConstructorCache().getOrElse(clazz.java.name, { saveConstructor(clazz) })

fun <T : Any> getWithDefault(scope: Scope, clazz: KClass<T>): T = scope.get(clazz, null, null)
    ?: throw IllegalStateException("Koin can't be null in scope context")

fun saveConstructor(clazz: KClass<*>): Constructor<*> {
    val classObj = clazz.java
    // Class.constructors lists only public constructors and in no guaranteed order, so which one
    // counts as first is not fixed by the language; a class with none fails here.
    return classObj.constructors.firstOrNull()
        ?.also { getConstructorCache().put(clazz.java.name, it) }
        ?: throw IllegalStateException("No constructor found for class '$classObj'")
}

fun getConstructorCache(): ConcurrentHashMap<String, Constructor<*>> = constructorCache
