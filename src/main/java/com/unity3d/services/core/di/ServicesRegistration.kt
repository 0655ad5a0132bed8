/*
 * Fills a ServicesRegistry with the SDK's scope, repository, data source and use-case providers,
 * and hands each provider the same registry so it can look up its own dependencies. Registering
 * only stores a provider; nothing is constructed until resolveService asks for a key. The order of
 * these calls therefore does not set build order, and dependency chains resolve at lookup time.
 */
package com.unity3d.services.core.di

import androidx.datastore.core.DataMigration
import com.unity3d.ads.core.data.datasource.CacheDataSource
import com.unity3d.ads.core.data.datasource.MediationDataSource
import com.unity3d.ads.core.data.datasource.PrivacyDeviceInfoDataSource
import com.unity3d.ads.core.data.datasource.StaticDeviceInfoDataSource
import com.unity3d.ads.core.data.datasource.UniversalRequestDataSource
import com.unity3d.ads.core.data.datasource.WebviewConfigurationDataSource
import com.unity3d.ads.core.data.manager.TransactionEventManager
import com.unity3d.ads.core.data.repository.CacheRepository
import com.unity3d.ads.core.data.repository.CampaignRepository
import com.unity3d.ads.core.data.repository.DeveloperConsentRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.data.repository.LegacyUserConsentRepository
import com.unity3d.ads.core.data.repository.MediationRepository
import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.domain.GetCachedAsset
import com.unity3d.ads.core.domain.GetFileExtensionFromUrl
import com.unity3d.ads.core.domain.GetInitializationCompletedRequest
import com.unity3d.ads.core.domain.GetInitializationRequest
import com.unity3d.ads.core.domain.GetLatestWebViewConfiguration
import com.unity3d.ads.core.domain.GetLimitedSessionToken
import com.unity3d.ads.core.domain.GetOpenGLRendererInfo
import com.unity3d.ads.core.domain.GetPrivacyUpdateRequest
import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.GetUniversalRequestSharedData
import com.unity3d.ads.core.domain.GetWebViewBridgeUseCase
import com.unity3d.ads.core.domain.HandleGatewayInitializationResponse
import com.unity3d.ads.core.domain.HandleGatewayUniversalResponse
import kotlinx.coroutines.CoroutineScope

/**
 * Puts every provider of this package into the registry under the key its consumers look up:
 * the type it returns, with the name the lookups use. State holders (scopes, repositories, data
 * sources, managers) are singles; the rest are factories.
 */
internal fun ServicesRegistry.registerProviders(module: UnityAdsModule = UnityAdsModule()) {
    // These three CoroutineScope entries share a type and differ only by name. All of them use the
    // same UnityAdsModule, which is a new instance unless the caller passes one. Because they are
    // singles, every consumer of "transaction_scope", such as TransactionEventManagerProvider,
    // shares one scope.
    single(ServiceKey("init_scope", CoroutineScope::class), InitCoroutineScopeProvider(module, this))
    single(ServiceKey("token_scope", CoroutineScope::class), TokenCoroutineScopeProvider(module, this))
    single(ServiceKey("transaction_scope", CoroutineScope::class), TransactionCoroutineScopeProvider(module, this))

    // A single resolves its dependencies once, at first lookup, and holds them for its lifetime,
    // even when a dependency is itself a factory.
    single(ServiceKey("", MediationDataSource::class), MediationDataSourceProvider(this))
    single(ServiceKey("", PrivacyDeviceInfoDataSource::class), PrivacyDeviceInfoDataSourceProvider(this))
    // Named "remote" because CacheRepositoryProvider looks the CacheDataSource up under that name;
    // with an empty name, that lookup would find no match.
    single(ServiceKey("remote", CacheDataSource::class), RemoteCacheDataSourceProvider(this))
    single(ServiceKey("", StaticDeviceInfoDataSource::class), StaticDeviceInfoDataSourceProvider(this))
    single(ServiceKey("", UniversalRequestDataSource::class), UniversalRequestDataSourceProvider(this))
    single(ServiceKey("", WebviewConfigurationDataSource::class), WebviewConfigurationDataSourceProvider(this))
    single(ServiceKey("", TransactionEventManager::class), TransactionEventManagerProvider(this))
    // Resolving CacheRepository pulls in "io_dispatcher", Context and other keys that are not put
    // here. resolveService throws IllegalStateException for any key without an entry, so those
    // keys must be registered before this one is first resolved.
    single(ServiceKey("", CacheRepository::class), CacheRepositoryProvider(this))
    single(ServiceKey("", CampaignRepository::class), CampaignRepositoryProvider(this))
    single(ServiceKey("", DeveloperConsentRepository::class), DeveloperConsentRepositoryProvider(this))
    single(ServiceKey("", DeviceInfoRepository::class), DeviceInfoRepositoryProvider(this))
    single(ServiceKey("", DiagnosticEventRepository::class), DiagnosticEventRepositoryProvider(this))
    single(ServiceKey("", LegacyUserConsentRepository::class), LegacyUserConsentRepositoryProvider(this))
    single(ServiceKey("", MediationRepository::class), MediationRepositoryProvider(this))
    single(ServiceKey("", OpenMeasurementRepository::class), OpenMeasurementRepositoryProvider(this))

    // These three GetRequestPolicy factories are told apart only by name, and a lookup with an
    // empty name matches none of them.
    factory(ServiceKey("init_request_policy", GetRequestPolicy::class), InitRequestPolicyProvider(this))
    factory(ServiceKey("operative_event_request_policy", GetRequestPolicy::class), OperativeEventRequestPolicyProvider(this))
    factory(ServiceKey("other_request_policy", GetRequestPolicy::class), OtherRequestPolicyProvider(this))
    factory(ServiceKey("", GetCachedAsset::class), CachedAssetProvider(this))
    factory(ServiceKey("", HandleGatewayInitializationResponse::class), HandleGatewayInitializationResponseProvider(this))
    factory(ServiceKey("", HandleGatewayUniversalResponse::class), HandleGatewayUniversalResponseProvider(this))
    factory(ServiceKey("", GetInitializationCompletedRequest::class), InitializationCompletedRequestProvider(this))
    factory(ServiceKey("", GetInitializationRequest::class), InitializationRequestProvider(this))
    factory(ServiceKey("", GetFileExtensionFromUrl::class), FileExtensionFromUrlProvider(this))
    // Keyed by the raw DataMigration class, so the type argument plays no part in the key. Another
    // DataMigration provider under the empty name would replace this one, because the HashMap
    // keeps one provider per key.
    factory(ServiceKey("", DataMigration::class), FetchGLInfoDataMigrationProvider(this))
    factory(ServiceKey("", GetLatestWebViewConfiguration::class), LatestWebViewConfigurationProvider(this))
    factory(ServiceKey("", GetLimitedSessionToken::class), LimitedSessionTokenProvider(this))
    factory(ServiceKey("", GetOpenGLRendererInfo::class), OpenGLRendererInfoProvider(this))
    factory(ServiceKey("", GetPrivacyUpdateRequest::class), PrivacyUpdateRequestProvider(this))
    factory(ServiceKey("", GetUniversalRequestForPayLoad::class), UniversalRequestForPayLoadProvider(this))
    factory(ServiceKey("", GetUniversalRequestSharedData::class), UniversalRequestSharedDataProvider(this))
    // Factories run their provider on every resolve, so each caller gets its own instance. For
    // example, each FetchGLInfoDataMigration built here also gets a freshly resolved
    // GetOpenGLRendererInfo.
    factory(ServiceKey("", GetWebViewBridgeUseCase::class), WebViewBridgeUseCaseProvider(this))
}
