/*
 * Supplies an AndroidCampaignRepository as a no-argument factory, wiring in the
 * GetSharedDataTimestamps service resolved from the ServicesRegistry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.AndroidCampaignRepository
import com.unity3d.ads.core.data.repository.CampaignRepository
import com.unity3d.ads.core.domain.GetSharedDataTimestamps
import kotlin.jvm.functions.Function0

/**
 * Factory for the AndroidCampaignRepository
 */
internal class CampaignRepositoryProvider(
    private val registry: ServicesRegistry
) : Function0<CampaignRepository> {
    /**
     * Returns a new repository instance on every call.
     */
    override fun invoke(): CampaignRepository {
        // The as cast throws ClassCastException if the registry returns a different type for this
        // key.
        return AndroidCampaignRepository(
            getSharedDataTimestamps = registry.resolveService(
                ServiceKey(
                    "",
                    GetSharedDataTimestamps::class
                )
            ) as GetSharedDataTimestamps,
        )
    }
}
