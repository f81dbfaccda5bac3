/*
 * An OkHttp interceptor that copies each outgoing request, sets fixed headers from
 * PartnerAppConfig and the locale given to the constructor, then passes the copy down the chain.
 * Because it uses header() rather than addHeader(), any value of the same name that is already on
 * the request is replaced.
 */
package com.raltetia.network.txn

import com.raltetia.core.models.PartnerAppConfig
import com.raltetia.core.utilities.Utils
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sets the common request headers sent with every `/v2` API call.
 */
internal class HeadersInterceptor(
    private val appConfig: PartnerAppConfig,
    private val locale: String,
) : Interceptor {

    @Suppress("LoggingBehaviour")
    override fun intercept(chain: Interceptor.Chain): Response {
        // with(Utils) brings stripNonAscii into scope for the builder chain.
        val builder = with(Utils) {
            chain.request().newBuilder()
                .header(ACCEPT, MEDIA_TYPE)
                .header(CONTENT_TYPE, MEDIA_TYPE)
                .header(ROKT_OS_TYPE, "Android")
                .header(ROKT_OS_VERSION, appConfig.osVersion)
                .header(ROKT_DEVICE_MODEL, appConfig.deviceName.stripNonAscii())
                .header(ROKT_PACKAGE_NAME, appConfig.clientPackageName)
                .header(ROKT_PACKAGE_VERSION, appConfig.appVersion.stripNonAscii())
                .header(ROKT_UI_LOCALE, locale)
        }
        // Later interceptors and the network see the rebuilt request with these headers, not the
        // caller's request.
        return chain.proceed(builder.build())
    }

    private companion object {
        const val ACCEPT = "Accept"
        const val CONTENT_TYPE = "Content-Type"
        const val MEDIA_TYPE = "application/json"
        const val ROKT_OS_TYPE = "rokt-os-type"
        const val ROKT_OS_VERSION = "rokt-os-version"
        const val ROKT_DEVICE_MODEL = "rokt-device-model"
        const val ROKT_PACKAGE_NAME = "rokt-package-name"
        const val ROKT_PACKAGE_VERSION = "rokt-package-version"
        const val ROKT_UI_LOCALE = "rokt-ui-locale"
    }
}
