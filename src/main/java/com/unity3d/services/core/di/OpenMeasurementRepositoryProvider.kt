/*
 * Creates an AndroidOpenMeasurementRepository as a no-argument factory. It gives the repository a
 * CoroutineDispatcher and an OmidManager, both taken from the ServicesRegistry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.OmidManager
import com.unity3d.ads.core.data.repository.AndroidOpenMeasurementRepository
import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import kotlin.jvm.functions.Function0
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Factory for the AndroidOpenMeasurementRepository
 */
internal class OpenMeasurementRepositoryProvider(
    private val registry: ServicesRegistry
) : Function0<OpenMeasurementRepository> {
    /**
     * Builds a new repository per call; the dispatcher and manager are resolved fresh from the
     * registry each time.
     */
    override fun invoke(): OpenMeasurementRepository {
        // The dispatcher is chosen by the name "main_dispatcher", so a different dispatcher
        // registration cannot be picked up by accident. Arguments resolve in the written order.
        return AndroidOpenMeasurementRepository(
            mainDispatcher = registry.resolveService(
                ServiceKey(
                    "main_dispatcher",
                    CoroutineDispatcher::class
                )
            ) as CoroutineDispatcher,
            omidManager = registry.resolveService(
                ServiceKey(
                    "",
                    OmidManager::class
                )
            ) as OmidManager,
        )
    }
}
