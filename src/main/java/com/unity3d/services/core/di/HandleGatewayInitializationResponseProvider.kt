/*
 * Supplies the registry with a factory for HandleGatewayInitializationResponse, backed by its
 * Android implementation. Calling invoke resolves four collaborators from the registry and passes
 * them positionally to that constructor.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.TransactionEventManager
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidHandleGatewayInitializationResponse
import com.unity3d.ads.core.domain.HandleGatewayInitializationResponse
import com.unity3d.ads.core.domain.TriggerInitializationCompletedRequest

import kotlin.jvm.functions.Function0

import kotlinx.coroutines.CoroutineScope

internal class HandleGatewayInitializationResponseProvider(
    private val registry: ServicesRegistry
): Function0<HandleGatewayInitializationResponse> {
    /**
     * Arguments are resolved left to right, and the coroutine scope is looked up under the
     * "init_scope" name, so a scope registered under another name is not found here. Each as cast
     * throws ClassCastException if the registry returns a different type.
     */
    override fun invoke(): HandleGatewayInitializationResponse =
        AndroidHandleGatewayInitializationResponse(
            registry.resolveService(ServiceKey("", TransactionEventManager::class)) as TransactionEventManager,
            registry.resolveService(ServiceKey("", TriggerInitializationCompletedRequest::class)) as TriggerInitializationCompletedRequest,
            registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository,
            registry.resolveService(ServiceKey("init_scope", CoroutineScope::class)) as CoroutineScope
        )
}
