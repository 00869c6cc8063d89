package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The original post that a shared post refers to.
 */
@JsonClass(generateAdapter = true)
data class SharedFromDto(
    @Json(name = "id") val id: Long = 0,
    @Json(name = "user_id") val user_id: Long = 0,
    @Json(name = "username") val username: String = "",
    @Json(name = "name") val name: String = "",
    @Json(name = "avatar") val avatar: String? = null,
    @Json(name = "content") val content: String = "",
    @Json(name = "image_url") val image_url: String? = null,
    @Json(name = "privacy") val privacy: String = "public",
)
