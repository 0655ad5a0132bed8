/*
 * Constructs the Android implementation of HandleGatewayUniversalResponse from the session and
 * device info repositories held in the registry, and returns it under the interface type.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidHandleGatewayUniversalResponse
import com.unity3d.ads.core.domain.HandleGatewayUniversalResponse

import kotlin.jvm.functions.Function0

internal class HandleGatewayUniversalResponseProvider(
    private val registry: ServicesRegistry
): Function0<HandleGatewayUniversalResponse> {
    /**
     * Each call builds a new instance, passing the two repositories in constructor order with
     * session first.
     */
    override fun invoke(): HandleGatewayUniversalResponse =
        AndroidHandleGatewayUniversalResponse(
            registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository,
            registry.resolveService(ServiceKey("", DeviceInfoRepository::class)) as DeviceInfoRepository
        )
}
