/*
 * Adds a fixed set of JSON and SDK-identification headers to each outgoing request, then passes
 * the rebuilt request down the OkHttp chain. Values come from the config and locale given at
 * construction, so every request through one instance carries the same headers.
 */
package com.raltetia.network

import com.raltetia.core.models.PartnerAppConfig
import com.raltetia.core.utilities.Utils
import okhttp3.Interceptor
import okhttp3.Response

class RoktHeadersNetworkInterceptor(
    private val appConfig: PartnerAppConfig,
    private val locale: String,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        builder.addHeader("Accept", "application/json")
        builder.addHeader("Content-Type", "application/json")
        // Everything from the first "-rc" onward is dropped, so "4.2.0-rc1" is sent as "4.2.0".
        builder.addHeader(
            "rokt-sdk-version",
            appConfig.roktSdkVersion.trimReleaseCandidateSuffix(),
        )
        builder.addHeader("rokt-layout-schema-version", appConfig.dcuiVersion)
        builder.addHeader("rokt-os-type", "Android")
        builder.addHeader("rokt-os-version", appConfig.osVersion)
        // Device name and app version go through stripNonAscii because OkHttp rejects header
        // values containing non-ASCII characters.
        builder.addHeader("rokt-device-model", Utils.stripNonAscii(appConfig.deviceName))
        builder.addHeader("rokt-package-name", appConfig.clientPackageName)
        builder.addHeader("rokt-package-version", Utils.stripNonAscii(appConfig.appVersion))
        builder.addHeader("rokt-tag-id", appConfig.roktTagId)
        builder.addHeader("rokt-sdk-framework-type", appConfig.frameworkType)
        // These two version headers are added only when the config value is non-null; all other
        // headers are always sent.
        appConfig.mParticleSdkVersion?.let { builder.addHeader("rokt-mparticle-sdk-version", it) }
        appConfig.mParticleKitVersion?.let { builder.addHeader("rokt-mparticle-kit-version", it) }
        builder.addHeader("rokt-ui-locale", locale)
        val finalRequest = builder.build()
        return chain.proceed(finalRequest)
    }
}

// Drops a release candidate suffix such as "-rc1" from the version string
private fun String.trimReleaseCandidateSuffix(): String = substringBefore("-rc")
