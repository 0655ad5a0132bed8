/*
 * Supplies an AndroidMediationRepository as a no-argument factory. It wraps the
 * MediationDataSource resolved from the ServicesRegistry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.MediationDataSource
import com.unity3d.ads.core.data.repository.AndroidMediationRepository
import com.unity3d.ads.core.data.repository.MediationRepository
import kotlin.jvm.functions.Function0

/**
 * Factory for the AndroidMediationRepository
 */
internal class MediationRepositoryProvider(
    private val registry: ServicesRegistry
) : Function0<MediationRepository> {
    /**
     * Each call creates a new repository. The data source it wraps is whatever the registry
     * returns for the key.
     */
    override fun invoke(): MediationRepository {
        // The as cast throws ClassCastException if the resolved service is not a
        // MediationDataSource.
        return AndroidMediationRepository(
            mediationDataSource = registry.resolveService(
                ServiceKey(
                    "",
                    MediationDataSource::class
                )
            ) as MediationDataSource,
        )
    }
}
