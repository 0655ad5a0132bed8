/*
 * Creates an AndroidDeviceInfoRepository by resolving its three device-info data sources and the
 * SessionRepository from the ServicesRegistry. The result is typed as DeviceInfoRepository, so
 * callers only see the interface. Each of the four lookups uses a key made of a name and the
 * expected class.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.DynamicDeviceInfoDataSource
import com.unity3d.ads.core.data.datasource.PrivacyDeviceInfoDataSource
import com.unity3d.ads.core.data.datasource.StaticDeviceInfoDataSource
import com.unity3d.ads.core.data.repository.AndroidDeviceInfoRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import kotlin.jvm.functions.Function0

/**
 * Factory for the AndroidDeviceInfoRepository
 */
internal class DeviceInfoRepositoryProvider(
    private val registry: ServicesRegistry
) : Function0<DeviceInfoRepository> {
    /**
     * Builds a fresh repository on every call. Nothing is cached here, so any reuse is decided by
     * the registry for each dependency.
     */
    override fun invoke(): DeviceInfoRepository {
        // Arguments are resolved top to bottom. If resolving or casting any of them throws, the
        // later data sources and the SessionRepository are never requested and no repository is
        // created.
        return AndroidDeviceInfoRepository(
            staticDeviceInfoDataSource = registry.resolveService(
                ServiceKey(
                    "",
                    StaticDeviceInfoDataSource::class
                )
            ) as StaticDeviceInfoDataSource,
            dynamicDeviceInfoDataSource = registry.resolveService(
                ServiceKey(
                    "",
                    DynamicDeviceInfoDataSource::class
                )
            ) as DynamicDeviceInfoDataSource,
            privacyDeviceInfoDataSource = registry.resolveService(
                ServiceKey(
                    "",
                    PrivacyDeviceInfoDataSource::class
                )
            ) as PrivacyDeviceInfoDataSource,
            sessionRepository = registry.resolveService(
                ServiceKey(
                    "",
                    SessionRepository::class
                )
            ) as SessionRepository,
        )
    }
}
