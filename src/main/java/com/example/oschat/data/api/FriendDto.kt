/*
 * One entry of a friend, request, suggestion, follower or following list, parsed from JSON in
 * which every key is optional.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FriendDto(
    @Json(name = "id") val id: Long = 0,
    @Json(name = "username") val username: String = "",
    @Json(name = "name") val name: String? = null,
    @Json(name = "avatar") val avatar: String? = null,
)
