/*
 * Builds the SDK's diagnostic event repository from a CoroutineTimer and a
 * GetDiagnosticEventRequest, both looked up in the shared registry under unnamed type keys. The
 * registry holds this provider as a single, so invoke runs once, on the first lookup of
 * DiagnosticEventRepository.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.AndroidDiagnosticEventRepository
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.domain.events.GetDiagnosticEventRequest
import com.unity3d.ads.core.utils.CoroutineTimer
import kotlin.jvm.functions.Function0

/**
 * Factory for the AndroidDiagnosticEventRepository
 */
internal class DiagnosticEventRepositoryProvider(
    private val registry: ServicesRegistry
) : Function0<DiagnosticEventRepository> {
    /**
     * The built repository keeps the timer and request it got here, so re-registering either key
     * afterwards does not reach it.
     */
    override fun invoke(): DiagnosticEventRepository {
        // CoroutineTimer resolves before GetDiagnosticEventRequest; a null or wrongly typed entry
        // throws from its cast before the repository exists.
        return AndroidDiagnosticEventRepository(
            coroutineTimer = registry.resolveService(
                ServiceKey(
                    "",
                    CoroutineTimer::class
                )
            ) as CoroutineTimer,
            getDiagnosticEventRequest = registry.resolveService(
                ServiceKey(
                    "",
                    GetDiagnosticEventRequest::class
                )
            ) as GetDiagnosticEventRequest,
        )
    }
}
