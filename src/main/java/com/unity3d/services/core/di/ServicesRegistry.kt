package com.unity3d.services.core.di

import kotlin.jvm.functions.Function0

/**
 * Holds a provider for each ServiceKey. A single is built once, on first use; a factory is built
 * on every use.
 */
class ServicesRegistry {
    private val services = HashMap<ServiceKey, () -> Any>()

    fun <T : Any> single(key: ServiceKey, provider: Function0<T>) {
        val instance = lazy { provider.invoke() }
        services[key] = { instance.value }
    }

    fun <T : Any> factory(key: ServiceKey, provider: Function0<T>) {
        services[key] = { provider.invoke() }
    }

    fun resolveService(key: ServiceKey): Any {
        val provider = services[key] ?: throw IllegalStateException("No service registered for $key")
        return provider()
    }
}
