/*
 * Models one user entry read from JSON, with every field optional, and derives the name and avatar
 * to show from whichever fields arrived.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OnlineUserDto(
    @Json(name = "id") val id: Long = 0,
    @Json(name = "username") val username: String? = null,
    @Json(name = "name") val name: String? = null,
    @Json(name = "first_name") val first_name: String? = null,
    @Json(name = "last_name") val last_name: String? = null,
    @Json(name = "avatar") val avatar: String? = null,
    @Json(name = "profile_image_path") val profile_image_path: String? = null,
    @Json(name = "last_activity") val last_activity: String? = null,
) {
    /**
     * Uses name whenever it is non-null, even if blank, then first plus last name, then username,
     * then "User"; first_name "Ann" with no last_name gives "Ann " trimmed to "Ann".
     */
    val displayName: String
        get() = name ?: (if (!first_name.isNullOrBlank()) "$first_name ${last_name ?: ""}".trim() else username ?: "User")
    /**
     * Falls back to profile_image_path only when avatar is null.
     */
    val displayAvatar: String?
        get() = avatar ?: profile_image_path
}
