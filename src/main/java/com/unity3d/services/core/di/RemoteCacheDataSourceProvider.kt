/*
 * Provides AndroidRemoteCacheDataSource as a no-argument factory. It is built around the
 * HttpClient resolved from the ServicesRegistry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.AndroidRemoteCacheDataSource
import com.unity3d.ads.core.data.datasource.CacheDataSource
import com.unity3d.services.core.network.core.HttpClient
import kotlin.jvm.functions.Function0

/**
 * Factory for the AndroidRemoteCacheDataSource
 */
internal class RemoteCacheDataSourceProvider(
    private val registry: ServicesRegistry
) : Function0<CacheDataSource> {
    /**
     * Returns a fresh instance each call, typed as the CacheDataSource interface.
     */
    override fun invoke(): CacheDataSource {
        // The as cast throws ClassCastException if the registry holds something other than an
        // HttpClient.
        return AndroidRemoteCacheDataSource(
            httpClient = registry.resolveService(
                ServiceKey(
                    "",
                    HttpClient::class
                )
            ) as HttpClient,
        )
    }
}
