/*
 * Delegates creation of the token coroutine scope to UnityAdsModule.getTokenCoroutineScope. It
 * feeds that method the SDK dispatchers, an exception handler and a parent job, all drawn from the
 * registry.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers

import kotlin.jvm.functions.Function0

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job

internal class TokenCoroutineScopeProvider(
    private val moduleInstance: UnityAdsModule,
    private val registry: ServicesRegistry
): Function0<CoroutineScope> {
    /**
     * The handler is looked up under "sdk" and the job under "public_job", so entries registered
     * under other names are not found by this lookup.
     */
    override fun invoke() : CoroutineScope =
        moduleInstance.getTokenCoroutineScope(
            registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers,
            registry.resolveService(ServiceKey("sdk", CoroutineExceptionHandler::class)) as CoroutineExceptionHandler,
            registry.resolveService(ServiceKey("public_job", Job::class)) as Job,
        )
}
