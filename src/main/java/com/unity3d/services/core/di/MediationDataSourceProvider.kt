/*
 * Builds an AndroidMediationDataSource as a no-argument factory. It is backed by the JsonStorage
 * that the ServicesRegistry holds under the name "PUBLIC".
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.AndroidMediationDataSource
import com.unity3d.ads.core.data.datasource.MediationDataSource
import com.unity3d.services.core.misc.JsonStorage
import kotlin.jvm.functions.Function0

/**
 * Factory for the AndroidMediationDataSource
 */
internal class MediationDataSourceProvider(
    private val registry: ServicesRegistry
) : Function0<MediationDataSource> {
    /**
     * Returns a new data source on each call, typed as the MediationDataSource interface.
     */
    override fun invoke(): MediationDataSource {
        // The "PUBLIC" name is part of the key, so a JsonStorage registered under another name is
        // not used here.
        return AndroidMediationDataSource(
            jsonStorage = registry.resolveService(
                ServiceKey(
                    "PUBLIC",
                    JsonStorage::class
                )
            ) as JsonStorage,
        )
    }
}
