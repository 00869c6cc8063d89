/*
 * Describes a shared chat: title, model name, sharer and creation time as strings, plus its list
 * of message DTOs, each defaulting to empty when absent.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AiSharedChatDto(
    @Json(name = "title") val title: String = "",
    @Json(name = "model_name") val model_name: String = "",
    @Json(name = "shared_by") val shared_by: String = "",
    @Json(name = "created_at") val created_at: String = "",
    @Json(name = "messages") val messages: List<AiChatMessageDto> = emptyList(),
)
