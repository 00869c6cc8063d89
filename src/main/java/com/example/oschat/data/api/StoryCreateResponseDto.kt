/*
 * Holds a numeric id and a type string, both required since neither declares a default.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StoryCreateResponseDto(
    @Json(name = "id")   val id: Long,
    @Json(name = "type") val type: String,
)
