/*
 * Carries one post as read from JSON, with a default for every field so that absent keys still
 * decode, and optional nested video and shared-post objects.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi's generated adapter uses the Kotlin defaults only when a key is missing. An explicit JSON
 * null for a non-null field such as content throws, so only avatar, image_url, video and
 * shared_from accept null.
 */
@JsonClass(generateAdapter = true)
data class PostDto(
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
    @Json(name = "liked_by_me")   val liked_by_me: Boolean = false,
    @Json(name = "saved_by_me")   val saved_by_me: Boolean = false,
    @Json(name = "created_at")    val created_at: String = "",
    // Video info
    @Json(name = "video")         val video: PostVideoDto? = null,
    @Json(name = "shared_from")   val shared_from: SharedFromDto? = null
)
