/*
 * Carries a list of device sessions and their count, falling back to an empty list and zero when
 * absent.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DevicesResponseDto(
    @Json(name = "devices") val devices: List<DeviceSessionDto> = emptyList(),
    @Json(name = "count")   val count: Int = 0
)
