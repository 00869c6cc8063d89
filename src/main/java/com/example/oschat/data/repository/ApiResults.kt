/*
 * The call shape the repositories of this package share, written once for the four that wrap the
 * messenger, friends, AI and feed endpoints. A call is good only when the envelope's success flag
 * is set (and, for apiData, data is present); otherwise it fails with the server's error message or
 * a fixed fallback text, and anything thrown becomes a failure whose message comes from
 * ApiErrorParser. Neither helper throws.
 */
package com.example.oschat.data.repository

import com.example.oschat.data.api.ApiErrorParser
import com.example.oschat.data.api.ApiResponse

/** Returns the envelope's data, failing when the flag is false or data is null. */
internal inline fun <T : Any> apiData(fallback: String, call: () -> ApiResponse<T>): Result<T> {
    return try {
        val response = call()
        if (response.success && response.data != null) {
            Result.success(response.data)
        } else {
            Result.failure(Exception(response.error?.message ?: fallback))
        }
    } catch (e: Exception) {
        Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
    }
}

/**
 * For action endpoints whose payload is not read: succeeds on the flag alone with the server's
 * "message" entry when the payload is a map that has one, else with the fixed [done] text.
 */
internal inline fun apiAction(fallback: String, done: String, call: () -> ApiResponse<*>): Result<String> {
    return try {
        val response = call()
        if (response.success) {
            Result.success((response.data as? Map<*, *>)?.get("message")?.toString() ?: done)
        } else {
            Result.failure(Exception(response.error?.message ?: fallback))
        }
    } catch (e: Exception) {
        Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
    }
}
