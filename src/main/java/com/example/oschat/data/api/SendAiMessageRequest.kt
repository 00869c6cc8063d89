/*
 * Request body holding a chat message and an optional prompt that defaults to null.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SendAiMessageRequest(
    @Json(name = "message") val message: String,
    @Json(name = "prompt")  val prompt: String? = null
)
