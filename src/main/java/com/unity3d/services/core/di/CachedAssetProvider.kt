/*
 * Builds a GetCachedAsset use case on demand by pulling its CacheRepository and Android Context
 * from the services registry, so the registry can create it through this Function0 when asked.
 */
package com.unity3d.services.core.di

import android.content.Context

import com.unity3d.ads.core.data.repository.CacheRepository
import com.unity3d.ads.core.domain.GetCachedAsset

import kotlin.jvm.functions.Function0

internal class CachedAssetProvider(
    private val registry: ServicesRegistry
): Function0<GetCachedAsset> {
    override fun invoke(): GetCachedAsset =
        GetCachedAsset(
            registry.resolveService(ServiceKey("", CacheRepository::class)) as CacheRepository,
            registry.resolveService(ServiceKey("", Context::class)) as Context
        )
}
