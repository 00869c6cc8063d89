/*
 * Request body setting a post's privacy, the value PostPrivacyResponseDto echoes back.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdatePostPrivacyRequest(
    @Json(name = "privacy") val privacy: String,
)
