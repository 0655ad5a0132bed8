package com.unity3d.services.core.di

import kotlin.reflect.KClass

/**
 * What a service is registered and looked up under: its name ("" when it has none) and its type.
 */
data class ServiceKey(
    val named: String,
    val instanceClass: KClass<*>
)
