/*
 * Provides GetOpenGLRendererInfo through its Android implementation. Its only dependency is the
 * SessionRepository, which is resolved from the registry each time invoke runs.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetOpenGLRendererInfo
import com.unity3d.ads.core.domain.GetOpenGLRendererInfo

import kotlin.jvm.functions.Function0

internal class OpenGLRendererInfoProvider(
    private val registry: ServicesRegistry
): Function0<GetOpenGLRendererInfo> {
    override fun invoke(): GetOpenGLRendererInfo =
        AndroidGetOpenGLRendererInfo(
            registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository
        )
}
