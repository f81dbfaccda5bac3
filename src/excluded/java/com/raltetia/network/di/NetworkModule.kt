/*
 * Adds the data sources built on the base network registrations: RoktNetworkDataSource over the
 * shared RoktApi, EventsDataSource over the txn API, and CacheDataSource over a CacheDataService.
 * The base class init runs first, so the APIs, Json and PartnerAppConfig it registers are declared
 * before these factories are added.
 */
package com.raltetia.network.di

import android.content.Context
import com.raltetia.core.models.PartnerAppConfig
import com.raltetia.data.impl.repository.txn.SessionManager
import com.raltetia.network.CacheDataService
import com.raltetia.network.RoktNetworkDataSource
import com.raltetia.network.RoktNetworkDataSourceImpl
import com.raltetia.network.api.RoktApi
import com.raltetia.network.txn.CacheDataSource
import com.raltetia.network.txn.CacheDataSourceImpl
import com.raltetia.network.txn.EventsDataSource
import com.raltetia.network.txn.EventsDataSourceImpl
import com.raltetia.network.txn.api.RoktApi as RoktTxnApi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.serialization.json.Json

class NetworkModule(context: Context, appConfig: PartnerAppConfig, baseUrl: String) : BaseNetworkModule(context, appConfig, baseUrl) {

    init {
        bind<RoktNetworkDataSource, RoktNetworkDataSourceImpl>()
        // The dispatcher is looked up by the name "IO"; neither this module nor its base registers
        // it, and the same holds for SessionManager below.
        provideModuleScoped {
            RoktNetworkDataSourceImpl(
                dispatcher = get(CoroutineDispatcher::class.java, "IO"),
                roktApi = get(RoktApi::class.java)
            )
        }

        bind<EventsDataSource, EventsDataSourceImpl>()
        provideModuleScoped {
            EventsDataSourceImpl(
                ioDispatcher = get(CoroutineDispatcher::class.java, "IO"),
                roktTxnApi = get(RoktTxnApi::class.java),
                sessionManager = get(SessionManager::class.java),
                appConfig = get(PartnerAppConfig::class.java)
            )
        }

        provideModuleScoped {
            // This lambda captures the constructor parameter context and passes it, with the IO
            // dispatcher, to CacheDataService.
            CacheDataService(context, get(CoroutineDispatcher::class.java, "IO"))
        }

        bind<CacheDataSource, CacheDataSourceImpl>()
        provideModuleScoped {
            // Reuses the lenient Json registered by the base module.
            CacheDataSourceImpl(
                cacheDataService = get(CacheDataService::class.java),
                json = get(Json::class.java)
            )
        }
    }
}
