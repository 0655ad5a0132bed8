package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers

import kotlin.jvm.functions.Function0

import sa.CoroutineScope
import sa.j0_2
import sa.w1_2

internal class TokenCoroutineScopeProvider(
    private val moduleInstance: UnityAdsModule,
    private val registry: ServicesRegistry
): Function0<CoroutineScope> {
    /**
     * Delegates scope creation to the module; the three keys match
     * TransactionCoroutineScopeProvider's, including the "sdk" and "public_job" names.
     */
    override fun invoke() : CoroutineScope =
        moduleInstance.getTokenCoroutineScope(
            registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers,
            registry.resolveService(ServiceKey("sdk", j0_2::class)) as j0_2,
            registry.resolveService(ServiceKey("public_job", w1_2::class)) as w1_2,
        )
}
