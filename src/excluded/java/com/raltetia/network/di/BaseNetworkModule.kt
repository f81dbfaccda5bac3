/*
 * Registers the network layer on a dependency module: a lenient Json, debug utilities, and
 * Retrofit clients for RoktApi, CartApi and the txn RoktApi. Factories resolve their inputs
 * through get, so the Json, OkHttpClient and DebugUtils registered here feed the API factories.
 * RoktApi and CartApi share one OkHttpClient carrying RoktHeadersNetworkInterceptor. The txn API
 * gets its own client carrying HeadersInterceptor. Both clients use 30-second timeouts, no cache,
 * thread traffic tagging and any debug interceptors.
 */
package com.raltetia.network.di

import android.content.Context
import android.net.TrafficStats
import com.raltetia.core.di.Module
import com.raltetia.core.models.PartnerAppConfig
import com.raltetia.network.DebugUtils
import com.raltetia.network.DebugUtilsImpl
import com.raltetia.network.RoktHeadersNetworkInterceptor
import com.raltetia.network.api.CartApi
import com.raltetia.network.api.RoktApi
import com.raltetia.network.txn.HeadersInterceptor
import com.raltetia.network.txn.api.RoktApi as RoktTxnApi
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import retrofit2.create

abstract class BaseNetworkModule(
    private val context: Context,
    private val appConfig: PartnerAppConfig,
    private val baseUrl: String
) : Module() {

    init {
        provideModuleScoped { appConfig }

        provideModuleScoped {
            // Lenient decoding: unknown response fields are skipped, and coerceInputValues swaps
            // nulls for non-null properties and unknown enum values for the property default where
            // one exists.
            Json {
                ignoreUnknownKeys = true
                coerceInputValues = true
            }
        }

        bind<DebugUtils, DebugUtilsImpl>()
        provideModuleScoped { DebugUtilsImpl() }
        // The locale is read once, when this interceptor is created, and kept as a String, so
        // later configuration changes do not reach it.
        provideModuleScoped { RoktHeadersNetworkInterceptor(appConfig = appConfig, locale = getLocale()) }

        provideModuleScoped {
            providesOkHttpClient(
                debugUtils = get(DebugUtils::class.java),
                roktHeadersNetworkInterceptor = get(RoktHeadersNetworkInterceptor::class.java)
            )
        }
        provideModuleScoped {
            providesRoktApi(
                json = get(Json::class.java),
                okHttpClient = get(OkHttpClient::class.java),
                baseUrl = baseUrl
            )
        }
        // Takes DebugUtils instead of the shared OkHttpClient because this API is built on its own
        // client.
        provideModuleScoped {
            providesTxnRoktApi(
                json = get(Json::class.java),
                debugUtils = get(DebugUtils::class.java),
                baseUrl = baseUrl
            )
        }
        provideModuleScoped {
            providesCartApi(
                json = get(Json::class.java),
                okHttpClient = get(OkHttpClient::class.java),
                baseUrl = baseUrl
            )
        }
    }

    @Suppress("MagicNumber")
    private fun providesOkHttpClient(
        debugUtils: DebugUtils,
        roktHeadersNetworkInterceptor: RoktHeadersNetworkInterceptor
    ): OkHttpClient {
        // Interceptors run in the order added: headers, then traffic tagging, then debug
        // interceptors, which therefore see the request with headers already attached.
        return OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .cache(null)
            .addInterceptor(roktHeadersNetworkInterceptor)
            .addInterceptor(provideTrafficStatsInterceptor())
            .apply {
                debugUtils.networkInterceptors.forEach { addInterceptor(it) }
            }
            .build()
    }

    private fun providesRoktApi(json: Json, okHttpClient: OkHttpClient, baseUrl: String): RoktApi {
        return Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(baseUrl)
            .addConverterFactory(json.asConverterFactory(requireNotNull("application/json".toMediaTypeOrNull())))
            .build()
            .create<RoktApi>()
    }

    private fun providesTxnRoktApi(
        json: Json,
        debugUtils: DebugUtils,
        baseUrl: String
    ): RoktTxnApi {
        // A new OkHttpClient is built on each call and not registered, so it shares no connection
        // pool with the RoktApi and CartApi client.
        return Retrofit.Builder()
            .client(providesTxnOkHttpClient(debugUtils))
            .baseUrl(baseUrl)
            .addConverterFactory(json.asConverterFactory(requireNotNull("application/json".toMediaTypeOrNull())))
            .build()
            .create<RoktTxnApi>()
    }

    @Suppress("MagicNumber")
    private fun providesTxnOkHttpClient(debugUtils: DebugUtils): OkHttpClient {
        // Same settings as providesOkHttpClient, but HeadersInterceptor, built from the same
        // config and locale, replaces RoktHeadersNetworkInterceptor.
        return OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .cache(null)
            .addInterceptor(
                HeadersInterceptor(
                    appConfig = appConfig,
                    locale = getLocale()
                )
            )
            .addInterceptor(provideTrafficStatsInterceptor())
            .apply {
                debugUtils.networkInterceptors.forEach { addInterceptor(it) }
            }
            .build()
    }

    private fun providesCartApi(json: Json, okHttpClient: OkHttpClient, baseUrl: String): CartApi {
        return Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(baseUrl)
            .addConverterFactory(json.asConverterFactory(requireNotNull("application/json".toMediaTypeOrNull())))
            .build()
            .create<CartApi>()
    }

    // Tags the socket traffic of the calling thread before proceeding with the request
    private fun provideTrafficStatsInterceptor(): Interceptor = object : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // The Long thread id is narrowed with toInt to fit the Int tag, e.g. id 57 gives tag
            // 57.
            TrafficStats.setThreadStatsTag(Thread.currentThread().id.toInt())
            return chain.proceed(chain.request())
        }
    }

    /**
     * Takes the first locale of the current configuration as Locale.toString gives it, e.g. en_US;
     * !! throws if that entry is null.
     */
    private fun getLocale(): String = context.resources.configuration.locales.get(0)!!.toString()
}
