/*
 * Holds one post as Moshi reads it: author identity, text and image, type and privacy, counters,
 * the viewer's liked and saved flags, and optional nested video, shared-from and ad objects.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every parameter has a default, so any key absent from the JSON is filled in; post_type falls
 * back to normal, privacy to public, and counts to zero.
 */
@JsonClass(generateAdapter = true)
data class SinglePostResponseDto(
    @Json(name = "id")            val id: Long = 0L,
    @Json(name = "user_id")       val user_id: Long = 0L,
    @Json(name = "username")      val username: String = "",
    @Json(name = "name")          val name: String = "",
    @Json(name = "avatar")        val avatar: String? = null,
    @Json(name = "is_verified")   val is_verified: Boolean = false,
    @Json(name = "content")       val content: String = "",
    @Json(name = "image_url")     val image_url: String? = null,
    @Json(name = "post_type")     val post_type: String = "normal",
    @Json(name = "privacy")       val privacy: String = "public",
    @Json(name = "view_count")    val view_count: Int = 0,
    @Json(name = "like_count")    val like_count: Int = 0,
    @Json(name = "comment_count") val comment_count: Int = 0,
    @Json(name = "liked_by_me")    val liked_by_me: Boolean = false,
    @Json(name = "saved_by_me")    val saved_by_me: Boolean = false,
    @Json(name = "created_at")    val created_at: String = "",
    @Json(name = "video")         val video: PostVideoDto? = null,
    @Json(name = "shared_from")   val shared_from: SharedFromDto? = null,
    @Json(name = "ad")            val ad: AdDto? = null,
)
