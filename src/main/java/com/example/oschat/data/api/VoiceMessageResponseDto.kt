/*
 * Carries a voice message's id, audio URL, duration and creation time from JSON; every field has a
 * default, so any key may be absent.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VoiceMessageResponseDto(
    @Json(name = "message_id") val message_id: Long = 0L,
    @Json(name = "voice_url") val voice_url: String = "",
    @Json(name = "voice_duration") val voice_duration: Int = 0,
    @Json(name = "created_at") val created_at: String = "",
)
