package com.unity3d.services.core.di

import android.content.Context
import androidx.datastore.core.DataStore
import com.unity3d.ads.core.data.datasource.AndroidMediationDataSource
import com.unity3d.ads.core.data.datasource.AndroidRemoteCacheDataSource
import com.unity3d.ads.core.data.datasource.AndroidStaticDeviceInfoDataSource
import com.unity3d.ads.core.data.datasource.ByteStringDataSource
import com.unity3d.ads.core.data.manager.TransactionEventManager
import com.unity3d.ads.core.data.repository.AndroidCacheRepository
import com.unity3d.ads.core.data.repository.AndroidDeviceInfoRepository
import com.unity3d.ads.core.data.repository.AndroidMediationRepository
import com.unity3d.ads.core.data.repository.AndroidOpenMeasurementRepository
import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.data.repository.TransactionEventRepository
import com.unity3d.ads.core.domain.AndroidGetInitializationCompletedRequest
import com.unity3d.ads.core.domain.AndroidGetInitializationRequest
import com.unity3d.ads.core.domain.AndroidGetLimitedSessionToken
import com.unity3d.ads.core.domain.AndroidGetUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.AndroidGetUniversalRequestSharedData
import com.unity3d.ads.core.domain.AndroidHandleGatewayInitializationResponse
import com.unity3d.ads.core.domain.AndroidHandleGatewayUniversalResponse
import com.unity3d.ads.core.domain.CommonGetWebViewBridgeUseCase
import com.unity3d.ads.core.domain.GetCachedAsset
import com.unity3d.ads.core.domain.GetInitializationCompletedRequest
import com.unity3d.ads.core.domain.GetInitializationRequest
import com.unity3d.ads.core.domain.GetInitializationRequestPayload
import com.unity3d.ads.core.domain.GetLatestWebViewConfiguration
import com.unity3d.ads.core.domain.GetWebViewBridgeUseCase
import com.unity3d.ads.core.domain.HandleGatewayInitializationResponse
import com.unity3d.ads.core.domain.HandleGatewayUniversalResponse
import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.misc.JsonStorage
import com.unity3d.services.core.network.core.HttpClient
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy
import java.util.concurrent.Executors
import kotlin.coroutines.ContinuationInterceptor
import kotlin.jvm.functions.Function0
import kotlin.reflect.KClass

@RunWith(RobolectricTestRunner::class)
class ServicesRegistryTest {
    private val registry = ServicesRegistry()
    private val sdkDefault = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val publicJob = Job()
    private val sdkHandler = CoroutineExceptionHandler { _, _ -> }
    private val fakes = HashMap<ServiceKey, Any>()

    /** What the SDK registers from outside this package: a plain object per key. */
    private fun given(name: String, type: KClass<*>, value: Any = fake(type)): Any {
        val key = ServiceKey(name, type)
        fakes[key] = value
        registry.single(key, object : Function0<Any> {
            override fun invoke() = value
        })
        return value
    }

    private fun fake(type: KClass<*>): Any =
        Proxy.newProxyInstance(type.java.classLoader, arrayOf(type.java)) { proxy, method, args ->
            when (method.name) {
                "equals" -> proxy === args!![0]
                "hashCode" -> System.identityHashCode(proxy)
                else -> type.simpleName
            }
        }

    private fun fakeOf(name: String, type: KClass<*>) = fakes.getValue(ServiceKey(name, type))

    private inline fun <reified T> resolve(type: KClass<*>, name: String = ""): T = registry.resolveService(ServiceKey(name, type)) as T

    private fun registerTheSdk() {
        given("", Context::class, RuntimeEnvironment.getApplication())
        listOf(
            SessionRepository::class, TransactionEventRepository::class, com.unity3d.ads.core.domain.GetCacheDirectory::class,
            com.unity3d.ads.core.domain.CreateFile::class, HttpClient::class, com.unity3d.services.store.StoreMonitor::class,
            com.unity3d.ads.core.domain.events.GetTransactionData::class, com.unity3d.ads.core.domain.events.GetTransactionRequest::class,
            com.unity3d.ads.core.domain.SendDiagnosticEvent::class, com.unity3d.ads.core.domain.TriggerInitializationCompletedRequest::class,
            com.unity3d.ads.core.data.datasource.DynamicDeviceInfoDataSource::class, com.unity3d.ads.core.data.datasource.AnalyticsDataSource::class,
            com.unity3d.ads.core.data.datasource.StoreDataSource::class, com.unity3d.ads.core.domain.GetSharedDataTimestamps::class,
            com.unity3d.ads.core.data.datasource.DeveloperConsentDataSource::class, GetInitializationRequestPayload::class,
            com.unity3d.ads.core.data.manager.OmidManager::class,
        ).forEach { given("", it) }
        given("", ISDKDispatchers::class, object : ISDKDispatchers {
            override val default: CoroutineDispatcher = sdkDefault
        })
        given("PUBLIC", JsonStorage::class)
        given("glinfo.pb", ByteStringDataSource::class)
        given("iap_transaction.pb", ByteStringDataSource::class)
        given("webview_config.pb", DataStore::class)
        given("sdk", CoroutineExceptionHandler::class, sdkHandler)
        given("public_job", Job::class, publicJob)
        given("io_dispatcher", CoroutineDispatcher::class, Dispatchers.IO)
        given("main_dispatcher", CoroutineDispatcher::class, Dispatchers.Unconfined)
        given("default_dispatcher", CoroutineDispatcher::class, Dispatchers.Default)
        registry.registerProviders()
    }

    private fun assertChildScopeOfPublicJob(scope: CoroutineScope) {
        assertTrue(publicJob.children.contains(scope.coroutineContext[Job]))
        assertSame(sdkDefault, scope.coroutineContext[ContinuationInterceptor])
        assertSame(sdkHandler, scope.coroutineContext[CoroutineExceptionHandler])
    }

    @Test
    fun servicesAreBuiltFromTheEntriesTheirProvidersName() {
        registerTheSdk()

        val initResponse = resolve<AndroidHandleGatewayInitializationResponse>(HandleGatewayInitializationResponse::class)
        val transactions = resolve<TransactionEventManager>(TransactionEventManager::class)
        assertSame(transactions, initResponse.transactionEventManager)
        assertChildScopeOfPublicJob(initResponse.initScope)
        assertChildScopeOfPublicJob(transactions.scope)
        assertNotSame(initResponse.initScope, transactions.scope)
        assertSame(fakeOf("iap_transaction.pb", ByteStringDataSource::class), transactions.byteStringDataSource)

        val universalResponse = resolve<AndroidHandleGatewayUniversalResponse>(HandleGatewayUniversalResponse::class)
        val deviceInfo = universalResponse.deviceInfoRepository as AndroidDeviceInfoRepository
        assertSame(fakeOf("glinfo.pb", ByteStringDataSource::class), (deviceInfo.staticDeviceInfoDataSource as AndroidStaticDeviceInfoDataSource).byteStringDataSource)

        val initRequest = resolve<AndroidGetInitializationRequest>(GetInitializationRequest::class)
        val completedRequest = resolve<AndroidGetInitializationCompletedRequest>(GetInitializationCompletedRequest::class)
        assertSame(fakeOf("", GetInitializationRequestPayload::class), initRequest.getInitializationRequestPayload)
        assertSame(deviceInfo, completedRequest.deviceInfoRepository)
        val sharedData = (completedRequest.getUniversalRequestForPayLoad as AndroidGetUniversalRequestForPayLoad).getUniversalRequestSharedData as AndroidGetUniversalRequestSharedData
        val mediation = ((sharedData.getLimitedSessionToken as AndroidGetLimitedSessionToken).mediationRepository as AndroidMediationRepository)
        assertSame(fakeOf("PUBLIC", JsonStorage::class), (mediation.mediationDataSource as AndroidMediationDataSource).jsonStorage)

        val cacheRepository = resolve<GetCachedAsset>(GetCachedAsset::class).cacheRepository as AndroidCacheRepository
        assertSame(Dispatchers.IO, cacheRepository.ioDispatcher)
        assertSame(fakeOf("", HttpClient::class), (cacheRepository.cacheDataSource as AndroidRemoteCacheDataSource).httpClient)
        assertSame(Dispatchers.Unconfined, resolve<AndroidOpenMeasurementRepository>(OpenMeasurementRepository::class).mainDispatcher)
        assertSame(Dispatchers.Default, resolve<CommonGetWebViewBridgeUseCase>(GetWebViewBridgeUseCase::class).defaultDispatcher)
        assertSame(fakeOf("webview_config.pb", DataStore::class),
            resolve<GetLatestWebViewConfiguration>(GetLatestWebViewConfiguration::class).webviewConfigurationDataSource.dataStore)
    }

    @Test
    fun aSingleIsBuiltOnceAFactoryEveryTimeAndAMissingKeyIsNamed() {
        registerTheSdk()

        assertSame(resolve<Any>(TransactionEventManager::class), resolve<Any>(TransactionEventManager::class))
        assertNotSame(resolve<Any>(GetCachedAsset::class), resolve<Any>(GetCachedAsset::class))
        val missing = ServiceKey("nowhere", String::class)
        val error = runCatching { registry.resolveService(missing) }.exceptionOrNull()
        assertTrue(error is IllegalStateException)
        assertEquals("No service registered for $missing", error!!.message)
    }
}
