/*
 * Holds a required model_id and an optional title that defaults to null.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateAiChatRequest(
    @Json(name = "model_id") val model_id: Long,
    @Json(name = "title") val title: String? = null,
)
