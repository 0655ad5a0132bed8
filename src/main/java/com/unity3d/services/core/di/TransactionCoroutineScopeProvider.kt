/*
 * Asks UnityAdsModule.transactionCoroutineScope for the transaction coroutine scope. It passes the
 * SDK dispatchers plus the handler and job resolved from the registry, using the module instance
 * held in a field.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers

import kotlin.jvm.functions.Function0

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job

internal class TransactionCoroutineScopeProvider(
    private val moduleInstance: UnityAdsModule,
    private val registry: ServicesRegistry
): Function0<CoroutineScope> {
    /**
     * Uses the same three lookups as TokenCoroutineScopeProvider, including the "sdk" handler key
     * and the "public_job" job key.
     */
    override fun invoke() : CoroutineScope =
        moduleInstance.transactionCoroutineScope(
            registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers,
            registry.resolveService(ServiceKey("sdk", CoroutineExceptionHandler::class)) as CoroutineExceptionHandler,
            registry.resolveService(ServiceKey("public_job", Job::class)) as Job,
        )
}
