/*
 * Implements UrlConnectionFactory by throwing on each connection request instead of opening one.
 */
package com.revenuecat.purchases

import com.revenuecat.purchases.utils.UrlConnection
import com.revenuecat.purchases.utils.UrlConnectionFactory

/**
 * Stub factory: creating a connection always fails with a NullPointerException.
 */
internal class ForcedFailureUrlConnectionFactory(
    private val delegate: UrlConnectionFactory,
    strategy: ForceServerErrorStrategy,
) : UrlConnectionFactory {
    /**
     * Throws NullPointerException before any connection exists, so every URL, timeout and method
     * fails the same way.
     */
    override fun createConnection(
        url: String,
        connectTimeoutMillis: Int,
        readTimeoutMillis: Int,
        requestMethod: String,
    ): UrlConnection = throw NullPointerException()
}
