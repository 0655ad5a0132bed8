/*
 * Produces the SDK's initialization CoroutineScope by resolving dispatchers, an exception handler
 * and a job from the ServicesRegistry. It then delegates the actual scope construction to
 * UnityAdsModule.initCoroutineScope.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import kotlin.jvm.functions.Function0
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Factory for the coroutine scope built by [UnityAdsModule.initCoroutineScope]
 */
internal class InitCoroutineScopeProvider(
    private val module: UnityAdsModule,
    private val registry: ServicesRegistry
) : Function0<CoroutineScope> {
    /**
     * Each call asks the module for a new scope, built from whatever the registry returns for the
     * three keys.
     */
    override fun invoke(): CoroutineScope {
        // The arguments are positional, so their order must match initCoroutineScope's parameters:
        // dispatchers, then the handler named "sdk", then the job named "public_job".
        return module.initCoroutineScope(
            registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers,
            registry.resolveService(ServiceKey("sdk", CoroutineExceptionHandler::class)) as CoroutineExceptionHandler,
            registry.resolveService(ServiceKey("public_job", Job::class)) as Job,
        )
    }
}
