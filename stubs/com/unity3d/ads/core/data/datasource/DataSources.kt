/*
 * Stand-in for the ad SDK: the data sources its service providers name.
 */
package com.unity3d.ads.core.data.datasource

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import com.unity3d.ads.core.domain.GetOpenGLRendererInfo
import com.unity3d.ads.datastore.ByteStringStoreOuterClass.ByteStringStore
import com.unity3d.ads.datastore.UniversalRequestStoreOuterClass.UniversalRequestStore
import com.unity3d.ads.datastore.WebviewConfigurationStore.WebViewConfigurationStore
import com.unity3d.services.core.misc.JsonStorage
import com.unity3d.services.core.network.core.HttpClient

/**
 * These interfaces declare no members, so nothing can be read through them, unlike the ad SDK's
 * data sources.
 */
interface AnalyticsDataSource
interface ByteStringDataSource
interface CacheDataSource
interface DeveloperConsentDataSource
interface DynamicDeviceInfoDataSource
interface LegacyUserConsentDataSource
interface MediationDataSource
interface PrivacyDeviceInfoDataSource
interface StaticDeviceInfoDataSource
interface StoreDataSource

class AndroidMediationDataSource(val jsonStorage: JsonStorage) : MediationDataSource

class AndroidPrivacyDeviceInfoDataSource(val context: Context) : PrivacyDeviceInfoDataSource

class AndroidRemoteCacheDataSource(val httpClient: HttpClient) : CacheDataSource

class AndroidStaticDeviceInfoDataSource(
    val context: Context,
    val byteStringDataSource: ByteStringDataSource,
    val analyticsDataSource: AnalyticsDataSource,
    val storeDataSource: StoreDataSource,
) : StaticDeviceInfoDataSource

/**
 * Never migrates, so getOpenGLRendererInfo is never called and the stored data passes through
 * unchanged.
 */
class FetchGLInfoDataMigration(val getOpenGLRendererInfo: GetOpenGLRendererInfo) : DataMigration<ByteStringStore> {
    override suspend fun shouldMigrate(currentData: ByteStringStore): Boolean = false

    override suspend fun migrate(currentData: ByteStringStore): ByteStringStore = currentData

    override suspend fun cleanUp() {}
}

class UniversalRequestDataSource(val dataStore: DataStore<UniversalRequestStore>)

class WebviewConfigurationDataSource(val dataStore: DataStore<WebViewConfigurationStore>)
