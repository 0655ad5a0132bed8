/*
 * Creates the Android GetInitializationCompletedRequest use case, which depends on
 * GetUniversalRequestForPayLoad and device info. Both are resolved from the registry each time
 * invoke runs.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.domain.AndroidGetInitializationCompletedRequest
import com.unity3d.ads.core.domain.GetInitializationCompletedRequest
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad

import kotlin.jvm.functions.Function0

internal class InitializationCompletedRequestProvider(
    private val registry: ServicesRegistry
): Function0<GetInitializationCompletedRequest> {
    /**
     * The payload builder comes first and device info second, matching the constructor's parameter
     * order.
     */
    override fun invoke(): GetInitializationCompletedRequest =
        AndroidGetInitializationCompletedRequest(
            registry.resolveService(ServiceKey("", GetUniversalRequestForPayLoad::class)) as GetUniversalRequestForPayLoad,
            registry.resolveService(ServiceKey("", DeviceInfoRepository::class)) as DeviceInfoRepository
        )
}
