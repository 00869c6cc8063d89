/*
 * Models an AI reply whose text may arrive under any of four keys.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AiMessageResponseDto(
    @Json(name = "reply") val reply: String? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "response") val response: String? = null,
    @Json(name = "content") val content: String? = null,
    @Json(name = "dhahab_spent") val dhahab_spent: Int = 0,
    @Json(name = "dhahab_balance") val dhahab_balance: Int = 0
) {
    /**
     * The first non-null key wins, so a reply of "" beats a non-empty message; if all four are
     * null the result is "".
     */
    val replyText: String get() = reply ?: message ?: response ?: content ?: ""
}
