/*
 * Creates GetPrivacyUpdateRequest from the GetUniversalRequestForPayLoad resolved in the registry.
 * It is looked up under the same key that the initialization request providers use.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.GetPrivacyUpdateRequest
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad

import kotlin.jvm.functions.Function0

internal class PrivacyUpdateRequestProvider(
    private val registry: ServicesRegistry
): Function0<GetPrivacyUpdateRequest> {
    override fun invoke(): GetPrivacyUpdateRequest =
        GetPrivacyUpdateRequest(
            registry.resolveService(ServiceKey("", GetUniversalRequestForPayLoad::class)) as GetUniversalRequestForPayLoad
        )
}
