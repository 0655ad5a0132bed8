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
    single(ServiceKey("init_scope", CoroutineScope::class), Initialize1Factory7(module, this))
    single(ServiceKey("token_scope", CoroutineScope::class), TokenCoroutineScopeProvider(module, this))
    single(ServiceKey("transaction_scope", CoroutineScope::class), TransactionCoroutineScopeProvider(module, this))

    single(ServiceKey("", MediationDataSource::class), Initialize1Factory52(this))
    single(ServiceKey("", PrivacyDeviceInfoDataSource::class), Initialize1Factory53(this))
    single(ServiceKey("remote", CacheDataSource::class), Initialize1Factory54(this))
    single(ServiceKey("", StaticDeviceInfoDataSource::class), Initialize1Factory55(this))
    single(ServiceKey("", UniversalRequestDataSource::class), Initialize1Factory57(this))
    single(ServiceKey("", WebviewConfigurationDataSource::class), Initialize1Factory58(this))
    single(ServiceKey("", TransactionEventManager::class), Initialize1Factory62(this))
    single(ServiceKey("", CacheRepository::class), Initialize1Factory64(this))
    single(ServiceKey("", CampaignRepository::class), Initialize1Factory66(this))
    single(ServiceKey("", DeveloperConsentRepository::class), Initialize1Factory67(this))
    single(ServiceKey("", DeviceInfoRepository::class), Initialize1Factory68(this))
    single(ServiceKey("", DiagnosticEventRepository::class), Initialize1Factory69(this))
    single(ServiceKey("", LegacyUserConsentRepository::class), Initialize1Factory70(this))
    single(ServiceKey("", MediationRepository::class), Initialize1Factory71(this))
    single(ServiceKey("", OpenMeasurementRepository::class), Initialize1Factory72(this))

    factory(ServiceKey("init_request_policy", GetRequestPolicy::class), InitRequestPolicyProvider(this))
    factory(ServiceKey("operative_event_request_policy", GetRequestPolicy::class), OperativeEventRequestPolicyProvider(this))
    factory(ServiceKey("other_request_policy", GetRequestPolicy::class), OtherRequestPolicyProvider(this))
    factory(ServiceKey("", GetCachedAsset::class), CachedAssetProvider(this))
    factory(ServiceKey("", HandleGatewayInitializationResponse::class), HandleGatewayInitializationResponseProvider(this))
    factory(ServiceKey("", HandleGatewayUniversalResponse::class), HandleGatewayUniversalResponseProvider(this))
    factory(ServiceKey("", GetInitializationCompletedRequest::class), InitializationCompletedRequestProvider(this))
    factory(ServiceKey("", GetInitializationRequest::class), InitializationRequestProvider(this))
    factory(ServiceKey("", GetFileExtensionFromUrl::class), Initialize1Factory50(this))
    factory(ServiceKey("", DataMigration::class), Initialize1Factory56(this))
    factory(ServiceKey("", GetLatestWebViewConfiguration::class), LatestWebViewConfigurationProvider(this))
    factory(ServiceKey("", GetLimitedSessionToken::class), LimitedSessionTokenProvider(this))
    factory(ServiceKey("", GetOpenGLRendererInfo::class), OpenGLRendererInfoProvider(this))
    factory(ServiceKey("", GetPrivacyUpdateRequest::class), PrivacyUpdateRequestProvider(this))
    factory(ServiceKey("", GetUniversalRequestForPayLoad::class), UniversalRequestForPayLoadProvider(this))
    factory(ServiceKey("", GetUniversalRequestSharedData::class), UniversalRequestSharedDataProvider(this))
    factory(ServiceKey("", GetWebViewBridgeUseCase::class), WebViewBridgeUseCaseProvider(this))
}
