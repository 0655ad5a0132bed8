/*
 * Assembles AndroidGetUniversalRequestSharedData from five registry entries: timestamps, session,
 * device info, the limited session token use case and developer consent. The
 * GetUniversalRequestSharedData it returns is what UniversalRequestForPayLoadProvider resolves,
 * and its GetLimitedSessionToken argument is itself a use case rather than a repository.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DeveloperConsentRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetUniversalRequestSharedData
import com.unity3d.ads.core.domain.GetLimitedSessionToken
import com.unity3d.ads.core.domain.GetSharedDataTimestamps
import com.unity3d.ads.core.domain.GetUniversalRequestSharedData

import kotlin.jvm.functions.Function0

internal class UniversalRequestSharedDataProvider(
    private val registry: ServicesRegistry
): Function0<GetUniversalRequestSharedData> {
    /**
     * Each argument is cast to its exact interface, so a registry entry of the wrong type raises
     * ClassCastException during this call.
     */
    override fun invoke(): GetUniversalRequestSharedData =
        AndroidGetUniversalRequestSharedData(
            registry.resolveService(ServiceKey("", GetSharedDataTimestamps::class)) as GetSharedDataTimestamps,
            registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository,
            registry.resolveService(ServiceKey("", DeviceInfoRepository::class)) as DeviceInfoRepository,
            registry.resolveService(ServiceKey("", GetLimitedSessionToken::class)) as GetLimitedSessionToken,
            registry.resolveService(ServiceKey("", DeveloperConsentRepository::class)) as DeveloperConsentRepository
        )
}
