/*
 * Creates CommonGetWebViewBridgeUseCase with the CoroutineDispatcher registered under the
 * "default_dispatcher" name and returns it as GetWebViewBridgeUseCase. A dispatcher registered
 * under any other name is not picked up.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.CommonGetWebViewBridgeUseCase
import com.unity3d.ads.core.domain.GetWebViewBridgeUseCase

import kotlin.jvm.functions.Function0

import kotlinx.coroutines.CoroutineDispatcher

internal class WebViewBridgeUseCaseProvider(
    private val registry: ServicesRegistry
): Function0<GetWebViewBridgeUseCase> {
    override fun invoke(): GetWebViewBridgeUseCase =
        CommonGetWebViewBridgeUseCase(
            registry.resolveService(ServiceKey("default_dispatcher", CoroutineDispatcher::class)) as CoroutineDispatcher
        )
}
