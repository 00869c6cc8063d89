/*
 * Holds one chat message decoded from JSON. Missing keys take the defaults below, and the body can
 * arrive under any of three keys.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AiChatMessageDto(
    @Json(name = "id") val id: Long = 0L,
    @Json(name = "role") val role: String = "model",
    @Json(name = "content") val content: String? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "text") val text: String? = null,
    @Json(name = "dhahab_spent") val dhahab_spent: Int = 0,
    @Json(name = "created_at") val created_at: String = ""
) {
    /**
     * Returns the first non-null of content, message, then text, else an empty string. An empty
     * content still wins.
     */
    val displayContent: String get() = content ?: message ?: text ?: ""
}
