package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UnreadNotificationCountDto(
    @Json(name = "unread_count") val unread_count: Int = 0,
)
