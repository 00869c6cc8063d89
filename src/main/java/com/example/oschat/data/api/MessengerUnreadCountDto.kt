/*
 * The number of unread messenger messages over all chats; a missing count reads as zero.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessengerUnreadCountDto(
    @Json(name = "unread_count") val unread_count: Int = 0,
)
