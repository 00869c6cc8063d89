/*
 * Holds one verification request from the API; each field has a default, so a missing JSON name
 * becomes zero, an empty string or null.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VerificationRequestDto(
    @Json(name = "id") val id: Long = 0,
    @Json(name = "status") val status: String = "",
    @Json(name = "category") val category: String = "",
    @Json(name = "created_at") val created_at: String = "",
    @Json(name = "reviewed_at") val reviewed_at: String? = null,
)
