/*
 * Acts as a no-argument factory for AndroidDeveloperConsentRepository, handing it the
 * DeveloperConsentDataSource resolved from the ServicesRegistry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.DeveloperConsentDataSource
import com.unity3d.ads.core.data.repository.AndroidDeveloperConsentRepository
import com.unity3d.ads.core.data.repository.DeveloperConsentRepository
import kotlin.jvm.functions.Function0

/**
 * Factory for the AndroidDeveloperConsentRepository
 */
internal class DeveloperConsentRepositoryProvider(
    private val registry: ServicesRegistry
) : Function0<DeveloperConsentRepository> {
    /**
     * A new repository is constructed each time this is invoked. Its data source is whatever the
     * registry returns for the key.
     */
    override fun invoke(): DeveloperConsentRepository {
        // The cast to DeveloperConsentDataSource throws ClassCastException if the registry returns
        // some other type.
        return AndroidDeveloperConsentRepository(
            developerConsentDataSource = registry.resolveService(
                ServiceKey(
                    "",
                    DeveloperConsentDataSource::class
                )
            ) as DeveloperConsentDataSource,
        )
    }
}
