/*
 * One pin of the user's posts, read page by page from the pin history; both ids are required.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PinHistoryItemDto(
    @Json(name = "pin_id") val pin_id: Long,
    @Json(name = "post_id") val post_id: Long,
)
