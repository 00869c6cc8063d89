/*
 * Holds one story viewer from JSON. user_id, username and name must be present, avatar defaults to
 * null and viewed_at defaults to an empty string.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StoryViewerDto(
    @Json(name = "user_id") val user_id: Long,
    @Json(name = "username") val username: String,
    @Json(name = "name") val name: String,
    @Json(name = "avatar") val avatar: String? = null,
    @Json(name = "viewed_at") val viewed_at: String = ""
)
