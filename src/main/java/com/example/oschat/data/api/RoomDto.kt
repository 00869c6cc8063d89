/*
 * Describes a room's id, name and member count. Every field has a default, so any of them may be
 * absent from the JSON.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RoomDto(
    @Json(name = "id") val id: Long = 0L,
    @Json(name = "name") val name: String = "",
    @Json(name = "member_count") val member_count: Int = 0
)
