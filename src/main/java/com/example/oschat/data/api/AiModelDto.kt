/*
 * Holds one AI model entry read from JSON, with every field defaulted so that missing keys still
 * build an instance.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AiModelDto(
    @Json(name = "id") val id: Long = 0,
    @Json(name = "name") val name: String = "",
    @Json(name = "provider") val provider: String? = null,
    @Json(name = "cost_per_message") val cost_per_message: Int = 0,
    @Json(name = "daily_limit") val daily_limit: Int = 0,
)
