/*
 * Wires AndroidGetInitializationRequest from a payload source and the universal request builder,
 * both pulled from the registry, and returns it as GetInitializationRequest.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.AndroidGetInitializationRequest
import com.unity3d.ads.core.domain.GetInitializationRequest
import com.unity3d.ads.core.domain.GetInitializationRequestPayload
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad

import kotlin.jvm.functions.Function0

internal class InitializationRequestProvider(
    private val registry: ServicesRegistry
): Function0<GetInitializationRequest> {
    /**
     * The payload getter is resolved before the universal request builder, and each result is cast
     * to its interface, failing with ClassCastException on a mismatched entry.
     */
    override fun invoke(): GetInitializationRequest =
        AndroidGetInitializationRequest(
            registry.resolveService(ServiceKey("", GetInitializationRequestPayload::class)) as GetInitializationRequestPayload,
            registry.resolveService(ServiceKey("", GetUniversalRequestForPayLoad::class)) as GetUniversalRequestForPayLoad
        )
}
