/*
 * Produces the initialization request policy by handing the registry's SessionRepository to
 * GetInitRequestPolicy. The result is exposed as a plain GetRequestPolicy, the same type the other
 * policy providers return.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.GetInitRequestPolicy
import com.unity3d.ads.core.domain.GetRequestPolicy

import kotlin.jvm.functions.Function0

internal class InitRequestPolicyProvider(
    private val registry: ServicesRegistry
): Function0<GetRequestPolicy> {
    override fun invoke() : GetRequestPolicy =
        GetInitRequestPolicy(
            registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository
        )
}
