/*
 * Acts as a no-argument factory for WebviewConfigurationDataSource. It supplies the DataStore that
 * the ServicesRegistry holds under the name "webview_config.pb".
 */
package com.unity3d.services.core.di

import androidx.datastore.core.DataStore
import com.unity3d.ads.core.data.datasource.WebviewConfigurationDataSource
import com.unity3d.ads.datastore.WebviewConfigurationStore
import kotlin.jvm.functions.Function0

/**
 * Factory for the WebviewConfigurationDataSource
 */
internal class WebviewConfigurationDataSourceProvider(
    private val registry: ServicesRegistry
) : Function0<WebviewConfigurationDataSource> {
    /**
     * The cast target is a generic DataStore, but only the raw class is checked at runtime because
     * of type erasure. That is why the unchecked-cast warning is suppressed here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): WebviewConfigurationDataSource {
        // Every invocation builds a new data source. A mismatched element type in the store is not
        // detected by this cast.
        return WebviewConfigurationDataSource(
            dataStore = registry.resolveService(
                ServiceKey(
                    "webview_config.pb",
                    DataStore::class
                )
            ) as DataStore<WebviewConfigurationStore.WebViewConfigurationStore>,
        )
    }
}
