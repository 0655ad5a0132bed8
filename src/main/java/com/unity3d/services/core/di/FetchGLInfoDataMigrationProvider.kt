/*
 * Provides the androidx DataStore migration for ByteStringStore data as a no-argument factory. The
 * concrete FetchGLInfoDataMigration is given a GetOpenGLRendererInfo service resolved from the
 * ServicesRegistry.
 */
package com.unity3d.services.core.di

import androidx.datastore.core.DataMigration
import com.unity3d.ads.core.data.datasource.FetchGLInfoDataMigration
import com.unity3d.ads.core.domain.GetOpenGLRendererInfo
import com.unity3d.ads.datastore.ByteStringStoreOuterClass
import kotlin.jvm.functions.Function0

/**
 * Factory for the FetchGLInfoDataMigration
 */
internal class FetchGLInfoDataMigrationProvider(
    private val registry: ServicesRegistry
) : Function0<DataMigration<ByteStringStoreOuterClass.ByteStringStore>> {
    /**
     * Exposes only the generic DataMigration type, so callers depend on the DataStore contract and
     * not on the concrete class.
     */
    override fun invoke(): DataMigration<ByteStringStoreOuterClass.ByteStringStore> {
        // Each invocation yields a new migration object.
        return FetchGLInfoDataMigration(
            getOpenGLRendererInfo = registry.resolveService(
                ServiceKey(
                    "",
                    GetOpenGLRendererInfo::class
                )
            ) as GetOpenGLRendererInfo,
        )
    }
}
