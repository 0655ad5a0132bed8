/*
 * Acts as a no-argument factory for AndroidLegacyUserConsentRepository, supplying the
 * LegacyUserConsentDataSource it resolves from the ServicesRegistry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.LegacyUserConsentDataSource
import com.unity3d.ads.core.data.repository.AndroidLegacyUserConsentRepository
import com.unity3d.ads.core.data.repository.LegacyUserConsentRepository
import kotlin.jvm.functions.Function0

/**
 * Factory for the AndroidLegacyUserConsentRepository
 */
internal class LegacyUserConsentRepositoryProvider(
    private val registry: ServicesRegistry
) : Function0<LegacyUserConsentRepository> {
    /**
     * A new repository object is returned on every invocation. Only the data source comes from the
     * registry.
     */
    override fun invoke(): LegacyUserConsentRepository {
        // Casting with as throws ClassCastException if the registry holds a different type under
        // this key.
        return AndroidLegacyUserConsentRepository(
            legacyUserConsentDataSource = registry.resolveService(
                ServiceKey(
                    "",
                    LegacyUserConsentDataSource::class
                )
            ) as LegacyUserConsentDataSource,
        )
    }
}
