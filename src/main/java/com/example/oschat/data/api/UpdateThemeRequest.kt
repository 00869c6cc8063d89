/*
 * Holds the two required theme strings sent as the bg and text keys.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateThemeRequest(
    @Json(name = "bg") val bg: String,
    @Json(name = "text") val text: String
)
