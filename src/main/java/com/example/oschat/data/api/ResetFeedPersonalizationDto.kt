/*
 * Payload holding a reset flag that defaults to true and an optional message that defaults to
 * null.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResetFeedPersonalizationDto(
    @Json(name = "reset") val reset: Boolean = true,
    @Json(name = "message") val message: String? = null,
)
