/*
 * Holds one AI chat summary read from JSON; absent keys take the declared defaults, so an empty
 * object yields id 0 titled "AI Chat".
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AiChatSummaryDto(
    @Json(name = "id") val id: Long = 0L,
    @Json(name = "title") val title: String = "AI Chat",
    @Json(name = "model_name") val model_name: String? = null,
    @Json(name = "share_token") val share_token: String? = null,
    @Json(name = "last_message_at") val last_message_at: String? = null
)
