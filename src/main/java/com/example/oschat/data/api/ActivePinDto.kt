/*
 * Holds one active pin on a post as exchanged in JSON; pin_id and post_id are required, while the
 * other fields fall back to declared defaults.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ActivePinDto(
    @Json(name = "pin_id") val pin_id: Long,
    @Json(name = "post_id") val post_id: Long,
    @Json(name = "pin_type") val pin_type: String = "paid",
    @Json(name = "cost") val cost: Int = 0,
    @Json(name = "hours") val hours: Int = 0,
    @Json(name = "preview") val preview: String? = null,
    @Json(name = "expires_at") val expires_at: String = "",
)
