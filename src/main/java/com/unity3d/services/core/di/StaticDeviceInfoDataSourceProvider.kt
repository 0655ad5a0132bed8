/*
 * Builds an AndroidStaticDeviceInfoDataSource by resolving four collaborators from the
 * ServicesRegistry: a Context, a ByteStringDataSource, an analytics source and a store source. The
 * ByteStringDataSource is chosen by the name "glinfo.pb", so other ByteStringDataSource
 * registrations are not used here.
 */
package com.unity3d.services.core.di

import android.content.Context
import com.unity3d.ads.core.data.datasource.AnalyticsDataSource
import com.unity3d.ads.core.data.datasource.AndroidStaticDeviceInfoDataSource
import com.unity3d.ads.core.data.datasource.ByteStringDataSource
import com.unity3d.ads.core.data.datasource.StaticDeviceInfoDataSource
import com.unity3d.ads.core.data.datasource.StoreDataSource
import kotlin.jvm.functions.Function0

/**
 * Factory for the AndroidStaticDeviceInfoDataSource
 */
internal class StaticDeviceInfoDataSourceProvider(
    private val registry: ServicesRegistry
) : Function0<StaticDeviceInfoDataSource> {
    /**
     * Every call creates a new data source, typed as the StaticDeviceInfoDataSource interface.
     */
    override fun invoke(): StaticDeviceInfoDataSource {
        // Arguments are evaluated in source order. An exception from any lookup or cast aborts
        // construction before later collaborators are requested.
        return AndroidStaticDeviceInfoDataSource(
            context = registry.resolveService(
                ServiceKey(
                    "",
                    Context::class
                )
            ) as Context,
            byteStringDataSource = registry.resolveService(
                ServiceKey(
                    "glinfo.pb",
                    ByteStringDataSource::class
                )
            ) as ByteStringDataSource,
            analyticsDataSource = registry.resolveService(
                ServiceKey(
                    "",
                    AnalyticsDataSource::class
                )
            ) as AnalyticsDataSource,
            storeDataSource = registry.resolveService(
                ServiceKey(
                    "",
                    StoreDataSource::class
                )
            ) as StoreDataSource,
        )
    }
}
