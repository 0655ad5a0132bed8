/*
 * Serves as a no-argument factory for the GetFileExtensionFromUrl interface. It backs it with
 * CommonGetFileExtensionFromUrl and a RemoveUrlQuery service from the ServicesRegistry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.CommonGetFileExtensionFromUrl
import com.unity3d.ads.core.domain.GetFileExtensionFromUrl
import com.unity3d.ads.core.domain.RemoveUrlQuery
import kotlin.jvm.functions.Function0

/**
 * Factory for the CommonGetFileExtensionFromUrl
 */
internal class FileExtensionFromUrlProvider(
    private val registry: ServicesRegistry
) : Function0<GetFileExtensionFromUrl> {
    /**
     * Constructs a new instance per call.
     */
    override fun invoke(): GetFileExtensionFromUrl {
        // The RemoveUrlQuery lookup is cast with as, which throws ClassCastException on a type
        // mismatch.
        return CommonGetFileExtensionFromUrl(
            removeUrlQuery = registry.resolveService(
                ServiceKey(
                    "",
                    RemoveUrlQuery::class
                )
            ) as RemoveUrlQuery,
        )
    }
}
