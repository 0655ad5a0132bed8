/*
 * Acts as a no-argument factory for AndroidPrivacyDeviceInfoDataSource, passing in the Android
 * Context resolved from the ServicesRegistry.
 */
package com.unity3d.services.core.di

import android.content.Context
import com.unity3d.ads.core.data.datasource.AndroidPrivacyDeviceInfoDataSource
import com.unity3d.ads.core.data.datasource.PrivacyDeviceInfoDataSource
import kotlin.jvm.functions.Function0

/**
 * Factory for the AndroidPrivacyDeviceInfoDataSource
 */
internal class PrivacyDeviceInfoDataSourceProvider(
    private val registry: ServicesRegistry
) : Function0<PrivacyDeviceInfoDataSource> {
    /**
     * A new data source is constructed on each invocation.
     */
    override fun invoke(): PrivacyDeviceInfoDataSource {
        // The lookup is cast to Context, and the cast throws ClassCastException if the registry
        // returns another type.
        return AndroidPrivacyDeviceInfoDataSource(
            context = registry.resolveService(
                ServiceKey(
                    "",
                    Context::class
                )
            ) as Context,
        )
    }
}
