/*
 * Builds the Android GetLimitedSessionToken use case from three repositories in the registry:
 * device info, session and mediation.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.MediationRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetLimitedSessionToken
import com.unity3d.ads.core.domain.GetLimitedSessionToken

import kotlin.jvm.functions.Function0

internal class LimitedSessionTokenProvider(
    private val registry: ServicesRegistry
): Function0<GetLimitedSessionToken> {
    /**
     * Kotlin evaluates these arguments left to right, so the repositories are resolved in device,
     * session, mediation order. The constructor takes them positionally in that same order.
     */
    override fun invoke(): GetLimitedSessionToken =
        AndroidGetLimitedSessionToken(
            registry.resolveService(ServiceKey("", DeviceInfoRepository::class)) as DeviceInfoRepository,
            registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository,
            registry.resolveService(ServiceKey("", MediationRepository::class)) as MediationRepository
        )
}
