/*
 * Holds a post_id and a privacy string, both required, mapped to JSON keys of the same names.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PostPrivacyResponseDto(
    @param:Json(name = "post_id") val post_id: Long,
    @param:Json(name = "privacy") val privacy: String
)
