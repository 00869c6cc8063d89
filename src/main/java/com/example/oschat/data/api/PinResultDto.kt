/*
 * Result of pinning a post: pin_id is required, while the pin type, its cost and its length in
 * hours fall back to declared defaults.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PinResultDto(
    @Json(name = "pin_id") val pin_id: Long,
    @Json(name = "pin_type") val pin_type: String = "paid",
    @Json(name = "cost") val cost: Int = 0,
    @Json(name = "hours") val hours: Int = 0,
)
