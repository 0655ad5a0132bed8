/*
 * Creates GetLatestWebViewConfiguration over the WebviewConfigurationDataSource found in the
 * registry. Each invoke returns a new use case that wraps whatever data source the registry yields
 * at that moment.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.WebviewConfigurationDataSource
import com.unity3d.ads.core.domain.GetLatestWebViewConfiguration

import kotlin.jvm.functions.Function0

internal class LatestWebViewConfigurationProvider(
    private val registry: ServicesRegistry
): Function0<GetLatestWebViewConfiguration> {
    override fun invoke(): GetLatestWebViewConfiguration =
        GetLatestWebViewConfiguration(
            registry.resolveService(ServiceKey("", WebviewConfigurationDataSource::class)) as WebviewConfigurationDataSource
        )
}
