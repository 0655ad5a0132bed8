/*
 * Checks the service graph that ServicesExample registers. It resolves top-level services and
 * follows their fields down to the leaves to confirm that each dependency is the exact object
 * registered under the expected name and type. A second test contrasts singles with factories and
 * checks the error for an unregistered key. Every test calls registerTheSdk() before resolving
 * anything.
 */
package com.unity3d.services.core.di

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
import com.unity3d.services.core.misc.JsonStorage
import com.unity3d.services.core.network.core.HttpClient
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.coroutines.ContinuationInterceptor
import kotlin.reflect.KClass

@RunWith(RobolectricTestRunner::class)
class ServicesRegistryTest {
    /**
     * Reuses the example's setup rather than its run(), and copies its fields for identity checks.
     */
    private val sdk = ServicesExample()
    private val registry = sdk.registry
    private val sdkDefault = sdk.sdkDefault
    private val publicJob = sdk.publicJob
    private val sdkHandler = sdk.sdkHandler

    /**
     * Returns the same instance the registry was given under this name and type.
     */
    private fun fakeOf(name: String, type: KClass<*>) = sdk.givenOf(name, type)

    /**
     * The cast to T is unchecked here, so a wrong T fails with ClassCastException where the result
     * is used.
     */
    private inline fun <reified T> resolve(type: KClass<*>, name: String = ""): T = registry.resolveService(ServiceKey(name, type)) as T

    private fun registerTheSdk() = sdk.registerTheSdk()

    /**
     * A scope that passes was built from all three entries: its job is a child of publicJob, its
     * dispatcher is sdkDefault, and its handler is sdkHandler.
     */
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
        // The same instance shows that TransactionEventManager is a single that is shared with its
        // consumer.
        assertSame(transactions, initResponse.transactionEventManager)
        assertChildScopeOfPublicJob(initResponse.initScope)
        assertChildScopeOfPublicJob(transactions.scope)
        // Both scopes are children of publicJob, but each consumer gets its own child.
        assertNotSame(initResponse.initScope, transactions.scope)
        // The "iap_transaction.pb" source, not the "glinfo.pb" one, reaches the transaction
        // manager.
        assertSame(fakeOf("iap_transaction.pb", ByteStringDataSource::class), transactions.byteStringDataSource)

        val universalResponse = resolve<AndroidHandleGatewayUniversalResponse>(HandleGatewayUniversalResponse::class)
        // These casts assume the concrete classes the providers build; any other implementation
        // fails here with ClassCastException.
        val deviceInfo = universalResponse.deviceInfoRepository as AndroidDeviceInfoRepository
        assertSame(fakeOf("glinfo.pb", ByteStringDataSource::class), (deviceInfo.staticDeviceInfoDataSource as AndroidStaticDeviceInfoDataSource).byteStringDataSource)

        val initRequest = resolve<AndroidGetInitializationRequest>(GetInitializationRequest::class)
        val completedRequest = resolve<AndroidGetInitializationCompletedRequest>(GetInitializationCompletedRequest::class)
        assertSame(fakeOf("", GetInitializationRequestPayload::class), initRequest.getInitializationRequestPayload)
        // The device info repository reached through both responses is the same object.
        assertSame(deviceInfo, completedRequest.deviceInfoRepository)
        // Walks four levels down, to check that the "PUBLIC" JsonStorage reaches the mediation
        // data source.
        val sharedData = (completedRequest.getUniversalRequestForPayLoad as AndroidGetUniversalRequestForPayLoad).getUniversalRequestSharedData as AndroidGetUniversalRequestSharedData
        val mediation = ((sharedData.getLimitedSessionToken as AndroidGetLimitedSessionToken).mediationRepository as AndroidMediationRepository)
        assertSame(fakeOf("PUBLIC", JsonStorage::class), (mediation.mediationDataSource as AndroidMediationDataSource).jsonStorage)

        // The cast assumes GetCachedAsset's cacheRepository is an AndroidCacheRepository, the
        // concrete class this graph builds.
        val cacheRepository = resolve<GetCachedAsset>(GetCachedAsset::class).cacheRepository as AndroidCacheRepository
        assertSame(Dispatchers.IO, cacheRepository.ioDispatcher)
        assertSame(fakeOf("", HttpClient::class), (cacheRepository.cacheDataSource as AndroidRemoteCacheDataSource).httpClient)
        assertSame(Dispatchers.Unconfined, resolve<AndroidOpenMeasurementRepository>(OpenMeasurementRepository::class).mainDispatcher)
        assertSame(Dispatchers.Default, resolve<CommonGetWebViewBridgeUseCase>(GetWebViewBridgeUseCase::class).defaultDispatcher)
        // The "webview_config.pb" DataStore has to arrive as the data source's dataStore.
        assertSame(fakeOf("webview_config.pb", DataStore::class),
            resolve<GetLatestWebViewConfiguration>(GetLatestWebViewConfiguration::class).webviewConfigurationDataSource.dataStore)
    }

    @Test
    fun aSingleIsBuiltOnceAFactoryEveryTimeAndAMissingKeyIsNamed() {
        registerTheSdk()

        // A single gives the same object on each resolve.
        assertSame(resolve<Any>(TransactionEventManager::class), resolve<Any>(TransactionEventManager::class))
        // A factory gives a new object on each resolve.
        assertNotSame(resolve<Any>(GetCachedAsset::class), resolve<Any>(GetCachedAsset::class))
        val missing = ServiceKey("nowhere", String::class)
        val error = runCatching { registry.resolveService(missing) }.exceptionOrNull()
        assertTrue(error is IllegalStateException)
        // The message is the fixed prefix followed by the key's toString().
        assertEquals("No service registered for $missing", error!!.message)
    }
}
