/*
 * Provides a UniversalRequestDataSource as a no-argument factory. It wraps the DataStore
 * registered in the ServicesRegistry under the name "universal_request.pb".
 */
package com.unity3d.services.core.di

import androidx.datastore.core.DataStore
import com.unity3d.ads.core.data.datasource.UniversalRequestDataSource
import com.unity3d.ads.datastore.UniversalRequestStoreOuterClass
import kotlin.jvm.functions.Function0

/**
 * Factory for the UniversalRequestDataSource
 */
internal class UniversalRequestDataSourceProvider(
    private val registry: ServicesRegistry
) : Function0<UniversalRequestDataSource> {
    /**
     * The key can only name the raw DataStore class, and generic type arguments are erased at
     * runtime. The cast therefore checks only for DataStore, and the warning for the unchecked
     * element type is suppressed.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): UniversalRequestDataSource {
        // A new data source is created on each call. A DataStore holding another message type
        // would pass the cast and only fail later when its data is used.
        return UniversalRequestDataSource(
            dataStore = registry.resolveService(
                ServiceKey(
                    "universal_request.pb",
                    DataStore::class
                )
            ) as DataStore<UniversalRequestStoreOuterClass.UniversalRequestStore>,
        )
    }
}
