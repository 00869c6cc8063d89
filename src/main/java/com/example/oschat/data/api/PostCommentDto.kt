/*
 * Holds one comment on a post as exchanged in JSON, each property mapped to a snake_case key;
 * every property has a default, so the constructor fills any absent value with zero, empty text or
 * null.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PostCommentDto(
    @Json(name = "id") val id: Long = 0L,
    @Json(name = "post_id") val post_id: Long = 0L,
    @Json(name = "user_id") val user_id: Long = 0L,
    @Json(name = "username") val username: String = "",
    @Json(name = "name") val name: String = "",
    @Json(name = "avatar") val avatar: String? = null,
    @Json(name = "content") val content: String = "",
    @Json(name = "parent_comment_id") val parent_comment_id: Long? = null,
    @Json(name = "replies_count") val replies_count: Int = 0,
    @Json(name = "created_at") val created_at: String = ""
)
