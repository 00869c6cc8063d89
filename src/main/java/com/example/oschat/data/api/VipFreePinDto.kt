/*
 * Holds four integer counts named after their JSON keys; a missing key falls back to 0, or to 24
 * for max_hours.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VipFreePinDto(
    @Json(name = "total") val total: Int = 0,
    @Json(name = "used") val used: Int = 0,
    @Json(name = "available") val available: Int = 0,
    @Json(name = "max_hours") val max_hours: Int = 24,
)
