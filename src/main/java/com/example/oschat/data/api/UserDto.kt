/*
 * Holds one user record decoded from the server's JSON by Moshi and derives the name and image a
 * screen should show from it.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi's generated adapter requires id and username and fails if either is missing or null; every
 * other key may be absent and then keeps its null default, so readers must handle null for all the
 * remaining fields, including counts and flags.
 */
@JsonClass(generateAdapter = true)
data class UserDto(
    @Json(name = "id") val id: Long,
    @Json(name = "username") val username: String,
    @Json(name = "email") val email: String? = null,
    @Json(name = "first_name") val first_name: String? = null,
    @Json(name = "last_name") val last_name: String? = null,
    @Json(name = "profile_image_path") val profile_image_path: String? = null,
    @Json(name = "avatar") val avatar: String? = null,
    @Json(name = "cover") val cover: String? = null,
    @Json(name = "about_me") val about_me: String? = null,
    @Json(name = "gender") val gender: String? = null,
    @Json(name = "country") val country: String? = null,
    @Json(name = "dhahab_points") val dhahab_points: Int? = null,
    @Json(name = "friend_count") val friend_count: Int? = null,
    @Json(name = "follower_count") val follower_count: Int? = null,
    @Json(name = "following_count") val following_count: Int? = null,
    @Json(name = "post_count") val post_count: Int? = null,
    @Json(name = "is_own") val is_own: Boolean? = null,
    @Json(name = "friendship_status") val friendship_status: Int? = null,
    @Json(name = "is_following") val is_following: Boolean? = null,
    @Json(name = "is_blocked_by_me") val is_blocked_by_me: Boolean? = null,
    @Json(name = "location") val location: String? = null,
    @Json(name = "phone_number") val phone_number: String? = null,
    @Json(name = "birth_date") val birth_date: String? = null,
    @Json(name = "email_verified") val email_verified: Boolean? = null,
    @Json(name = "email_pending") val email_pending: EmailPendingDto? = null,
    @Json(name = "ui_lang") val ui_lang: String? = null,
    @Json(name = "trans_lang") val trans_lang: String? = null,
    @Json(name = "profile_theme") val profile_theme: ProfileThemeDto? = null,
    @Json(name = "created_at") val created_at: String? = null
) {
    // Full name when both parts are present, otherwise the first name, otherwise the username.
    val displayName: String
        get() = if (!first_name.isNullOrBlank() && !last_name.isNullOrBlank())
            "$first_name $last_name" else first_name?.takeIf { it.isNotBlank() } ?: username

    // Chooses avatar whenever it is non-null and only then falls back to profile_image_path;
    // unlike displayName there is no blank check, so avatar = "" with profile_image_path = "a.png"
    // returns "" rather than "a.png".
    val displayAvatar: String?
        get() = avatar ?: profile_image_path
}
