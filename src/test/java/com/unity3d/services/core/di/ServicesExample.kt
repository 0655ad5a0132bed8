/*
 * Builds the service graph from the SDK's side. registerTheSdk() records every externally supplied
 * value in a local map and registers it as a single returning that same instance, then calls
 * registerProviders(). run() resolves the top-level services by their empty-named keys.
 * ServicesRegistryTest creates its own instance and reads registry, sdkDefault, publicJob and
 * sdkHandler. It also uses givenOf() to fetch the exact objects registered, so it can check them
 * by identity.
 */
package com.unity3d.services.core.di

import android.content.Context
import androidx.datastore.core.DataStore
import com.unity3d.ads.core.data.datasource.ByteStringDataSource
import com.unity3d.ads.core.data.manager.TransactionEventManager
import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.data.repository.TransactionEventRepository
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy
import java.util.concurrent.Executors
import kotlin.jvm.functions.Function0
import kotlin.reflect.KClass

/**
 * The ad SDK's part, which this project doesn't have: it registers in a ServicesRegistry what the
 * SDK supplies from outside (the Context, the dispatchers, the "sdk" handler, the "public_job" job,
 * the named stores, and the repositories, data sources and use cases that no provider here builds,
 * as plain objects), calls registerProviders() and resolves each service at the top of the graph,
 * printing its key and the class built for it.
 *
 *   mvn -q test -Dtest=ServicesExample
 */
@RunWith(RobolectricTestRunner::class)
class ServicesExample {
    /**
     * Each instance has its own registry, so one test's registrations never reach another test.
     */
    val registry = ServicesRegistry()
    /**
     * A dispatcher backed by one thread; ISDKDispatchers.default returns this very object, and the
     * tests compare scopes against it.
     */
    val sdkDefault = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * The parent job; scopes built from the "public_job" entry are expected to appear among its
     * children.
     */
    val publicJob = Job()
    /**
     * Ignores every exception. It exists so its identity can be found in the built scopes.
     */
    val sdkHandler = CoroutineExceptionHandler { _, _ -> }
    /**
     * Mirrors every registration made by given(), keyed the same way, so givenOf() returns the
     * instance the registry hands out; getValue throws for a key that was never given.
     */
    private val given = HashMap<ServiceKey, Any>()

    @Test
    fun run() {
        registerTheSdk()
        for (type in listOf(
            GetInitializationRequest::class, GetInitializationCompletedRequest::class, HandleGatewayInitializationResponse::class,
            HandleGatewayUniversalResponse::class, GetCachedAsset::class, TransactionEventManager::class,
            OpenMeasurementRepository::class, GetWebViewBridgeUseCase::class, GetLatestWebViewConfiguration::class,
        )) {
            // Every key uses the empty name. resolveService throws IllegalStateException for a key
            // with no registration, so one missing external entry stops the whole loop.
            println("${type.java.name} -> ${registry.resolveService(ServiceKey("", type)).javaClass.name}")
        }
    }

    /** What was registered from outside under this name and type. */
    fun givenOf(name: String, type: KClass<*>) = given.getValue(ServiceKey(name, type))

    fun registerTheSdk() {
        // The Robolectric application serves as the Context.
        given("", Context::class, RuntimeEnvironment.getApplication())
        // Each of these types is registered under the empty name as a proxy from plainObject().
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
        // Only default is overridden, so it returns sdkDefault.
        given("", ISDKDispatchers::class, object : ISDKDispatchers {
            override val default: CoroutineDispatcher = sdkDefault
        })
        given("PUBLIC", JsonStorage::class)
        // ByteStringDataSource is given twice under different names, which gives two distinct
        // proxies; the tests check that each one reaches its intended consumer.
        given("glinfo.pb", ByteStringDataSource::class)
        given("iap_transaction.pb", ByteStringDataSource::class)
        given("webview_config.pb", DataStore::class)
        given("sdk", CoroutineExceptionHandler::class, sdkHandler)
        given("public_job", Job::class, publicJob)
        // The three dispatcher entries map to IO, Unconfined and Default, and ServicesRegistryTest
        // checks each consumer by identity.
        given("io_dispatcher", CoroutineDispatcher::class, Dispatchers.IO)
        given("main_dispatcher", CoroutineDispatcher::class, Dispatchers.Unconfined)
        given("default_dispatcher", CoroutineDispatcher::class, Dispatchers.Default)
        // Runs after every external entry is in place; run() and the tests resolve only after this
        // call.
        registry.registerProviders()
    }

    /**
     * When no value is passed, a proxy is built; the same object is stored in the map and captured
     * by the single.
     */
    private fun given(name: String, type: KClass<*>, value: Any = plainObject(type)) {
        val key = ServiceKey(name, type)
        given[key] = value
        // The function returns the captured value on every call, so the registry hands out that
        // one instance each time.
        registry.single(key, object : Function0<Any> {
            override fun invoke() = value
        })
    }

    /** A plain object of an interface the SDK supplies: it answers its type's name. */
    private fun plainObject(type: KClass<*>): Any =
        Proxy.newProxyInstance(type.java.classLoader, arrayOf(type.java)) { proxy, method, args ->
            when (method.name) {
                "equals" -> proxy === args!![0]
                "hashCode" -> System.identityHashCode(proxy)
                else -> type.simpleName
            }
        }
}
