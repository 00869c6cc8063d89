/*
 * Turns an exception from an API call into the message shown to the user. An HTTP error answer
 * gives the message of the envelope in its body, or the status code when the body has none; a
 * failed connection gives a fixed network message; anything else gives the exception's own
 * message.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import java.io.IOException
import retrofit2.HttpException

object ApiErrorParser {
    private val envelopeAdapter: JsonAdapter<ApiResponse<Any>> = ApiClient.moshi.adapter(
        Types.newParameterizedType(ApiResponse::class.java, Any::class.java))

    fun parseErrorMessage(e: Throwable): String = when (e) {
        is HttpException -> {
            // A body that is not the envelope (an HTML error page, say) falls back to the code.
            val body = e.response()?.errorBody()?.string()
            val message = body?.let { runCatching { envelopeAdapter.fromJson(it) }.getOrNull() }?.error?.message
            message ?: "Server error (${e.code()})"
        }
        is IOException -> "Network error. Please check your connection."
        else -> e.message ?: "Something went wrong"
    }
}
