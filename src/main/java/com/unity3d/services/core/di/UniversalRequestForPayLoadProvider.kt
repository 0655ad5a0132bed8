/*
 * Builds the Android GetUniversalRequestForPayLoad on top of GetUniversalRequestSharedData. That
 * shared data dependency is resolved from the registry whenever invoke is called, and each call
 * returns a new wrapper.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.AndroidGetUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.GetUniversalRequestSharedData

import kotlin.jvm.functions.Function0

internal class UniversalRequestForPayLoadProvider(
    private val registry: ServicesRegistry
): Function0<GetUniversalRequestForPayLoad> {
    override fun invoke(): GetUniversalRequestForPayLoad =
        AndroidGetUniversalRequestForPayLoad(
            registry.resolveService(ServiceKey("", GetUniversalRequestSharedData::class)) as GetUniversalRequestSharedData
        )
}
