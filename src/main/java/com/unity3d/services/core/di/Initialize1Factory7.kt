package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import kotlin.jvm.functions.Function0
import sa.j0_2
import sa.m0_2
import sa.w1_2

/**
 * Factory for the coroutine scope built by [UnityAdsModule.initCoroutineScope]
 */
internal class Initialize1Factory7(
    private val module: UnityAdsModule,
    private val registry: ServicesRegistry
) : Function0<m0_2> {
    /**
     * Delegates to the module; arguments are positional, so their order must match
     * initCoroutineScope's parameters, "sdk" then "public_job".
     */
    override fun invoke(): m0_2 {
        return module.initCoroutineScope(
            registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers,
            registry.resolveService(ServiceKey("sdk", j0_2::class)) as j0_2,
            registry.resolveService(ServiceKey("public_job", w1_2::class)) as w1_2,
        )
    }
}
