/*
 * The error object of a failed reply's envelope; its message is what the app shows.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiErrorDto(
    @Json(name = "message") val message: String? = null,
)
