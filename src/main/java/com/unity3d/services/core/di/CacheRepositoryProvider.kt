/*
 * Builds an AndroidCacheRepository on demand by taking each of its five collaborators out of the
 * ServicesRegistry and casting each to the type the constructor expects. Implementing Function0
 * lets this object be used as a plain no-argument factory.
 */
package com.unity3d.services.core.di

import android.content.Context
import com.unity3d.ads.core.data.datasource.CacheDataSource
import com.unity3d.ads.core.data.repository.AndroidCacheRepository
import com.unity3d.ads.core.data.repository.CacheRepository
import com.unity3d.ads.core.domain.CreateFile
import com.unity3d.ads.core.domain.GetCacheDirectory
import kotlin.jvm.functions.Function0
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Factory for the AndroidCacheRepository
 */
internal class CacheRepositoryProvider(
    private val registry: ServicesRegistry
) : Function0<CacheRepository> {
    /**
     * Every call constructs a new repository. Whether its collaborators are shared between calls
     * depends on what the registry returns for each key.
     */
    override fun invoke(): CacheRepository {
        // Named arguments are evaluated in the order written, so an exception from any lookup or
        // cast stops construction before later dependencies are fetched. The dispatcher is picked
        // by the name "io_dispatcher" and the data source by "remote", each paired with its class.
        return AndroidCacheRepository(
            ioDispatcher = registry.resolveService(
                ServiceKey(
                    "io_dispatcher",
                    CoroutineDispatcher::class
                )
            ) as CoroutineDispatcher,
            getCacheDirectory = registry.resolveService(
                ServiceKey(
                    "",
                    GetCacheDirectory::class
                )
            ) as GetCacheDirectory,
            createFile = registry.resolveService(
                ServiceKey(
                    "",
                    CreateFile::class
                )
            ) as CreateFile,
            cacheDataSource = registry.resolveService(
                ServiceKey(
                    "remote",
                    CacheDataSource::class
                )
            ) as CacheDataSource,
            context = registry.resolveService(
                ServiceKey(
                    "",
                    Context::class
                )
            ) as Context,
        )
    }
}
