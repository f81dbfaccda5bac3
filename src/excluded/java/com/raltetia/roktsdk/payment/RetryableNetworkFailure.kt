/*
 * Decides whether a network error is worth retrying by checking the error and its causes.
 */
package com.raltetia.roktsdk.payment

import java.io.IOException
import retrofit2.HttpException

private const val HTTP_TOO_MANY_REQUESTS = 429
private val HTTP_SERVER_ERROR_RANGE = 500..599

/**
 * Walks this throwable and each cause until a null cause. For example, a RuntimeException wrapping
 * an HttpException with code 503 is retryable, while one with code 404 is not.
 */
internal fun Throwable.isRetryableNetworkFailure(): Boolean =
    generateSequence(this) { it.cause }
        .any { throwable ->
            when (throwable) {
                is IOException -> true
                is HttpException -> throwable.code() == HTTP_TOO_MANY_REQUESTS || throwable.code() in HTTP_SERVER_ERROR_RANGE
                else -> false
            }
        }
