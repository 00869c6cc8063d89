/*
 * Describes one profile visitor: a numeric id and a username, which default to 0 and empty, plus
 * optional name, avatar and last-visit strings.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProfileVisitorDto(
    @Json(name = "id") val id: Long = 0,
    @Json(name = "username") val username: String = "",
    @Json(name = "name") val name: String? = null,
    @Json(name = "avatar") val avatar: String? = null,
    @Json(name = "last_visit") val last_visit: String? = null,
)
