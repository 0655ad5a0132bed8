/*
 * Assembles a TransactionEventManager from seven services resolved out of the ServicesRegistry.
 * These are a coroutine scope, the StoreMonitor, two transaction use cases, the transaction event
 * repository, a byte-string store and the diagnostic event sender. Two of the lookups carry a name
 * in the key: "transaction_scope" for the scope and "iap_transaction.pb" for the
 * ByteStringDataSource. Those names separate these instances from other registrations of the same
 * class.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.ByteStringDataSource
import com.unity3d.ads.core.data.manager.TransactionEventManager
import com.unity3d.ads.core.data.repository.TransactionEventRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.events.GetTransactionData
import com.unity3d.ads.core.domain.events.GetTransactionRequest
import com.unity3d.services.store.StoreMonitor
import kotlin.jvm.functions.Function0
import kotlinx.coroutines.CoroutineScope

/**
 * Factory for the TransactionEventManager
 */
internal class TransactionEventManagerProvider(
    private val registry: ServicesRegistry
) : Function0<TransactionEventManager> {
    /**
     * A new manager is constructed on every call. Whether its scope and other collaborators are
     * shared depends on what the registry returns for each key.
     */
    override fun invoke(): TransactionEventManager {
        // Named arguments resolve top to bottom, so if the scope or any later lookup or cast
        // throws, the remaining services are not requested and no manager is built.
        return TransactionEventManager(
            scope = registry.resolveService(
                ServiceKey(
                    "transaction_scope",
                    CoroutineScope::class
                )
            ) as CoroutineScope,
            storeMonitor = registry.resolveService(
                ServiceKey(
                    "",
                    StoreMonitor::class
                )
            ) as StoreMonitor,
            getTransactionData = registry.resolveService(
                ServiceKey(
                    "",
                    GetTransactionData::class
                )
            ) as GetTransactionData,
            getTransactionRequest = registry.resolveService(
                ServiceKey(
                    "",
                    GetTransactionRequest::class
                )
            ) as GetTransactionRequest,
            transactionEventRepository = registry.resolveService(
                ServiceKey(
                    "",
                    TransactionEventRepository::class
                )
            ) as TransactionEventRepository,
            byteStringDataSource = registry.resolveService(
                ServiceKey(
                    "iap_transaction.pb",
                    ByteStringDataSource::class
                )
            ) as ByteStringDataSource,
            sendDiagnosticEvent = registry.resolveService(
                ServiceKey(
                    "",
                    SendDiagnosticEvent::class
                )
            ) as SendDiagnosticEvent,
        )
    }
}
