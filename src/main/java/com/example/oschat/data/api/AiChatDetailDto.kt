package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// ─── AI Chat ───────────────────────────────────────────────────────────────

@JsonClass(generateAdapter = true)
data class AiChatDetailDto(
    @Json(name = "id")               val id:               Long = 0L,
    @Json(name = "title")            val title:            String = "AI Chat",
    @Json(name = "model_name")       val model_name:       String? = null,
    @Json(name = "cost_per_message") val cost_per_message: Int = 0,
    @Json(name = "dhahab_balance")   val dhahab_balance:   Int = 0,
    @Json(name = "daily_limit")      val daily_limit:      Int = 0,
    @Json(name = "daily_used")       val daily_used:       Int = 0,
    @Json(name = "share_token")      val share_token:      String? = null,
    @Json(name = "messages")         val messages:         List<AiChatMessageDto> = emptyList(),
)
