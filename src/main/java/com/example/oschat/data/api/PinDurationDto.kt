/*
 * Describes one pin duration option parsed from JSON; all four properties are required and
 * non-null.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PinDurationDto(
    @Json(name = "id") val id: Int,
    @Json(name = "hours") val hours: Int,
    @Json(name = "label") val label: String,
    @Json(name = "cost") val cost: Int,
)
