/*
 * Holds one notification as exchanged with the server as JSON, each property bound to its
 * snake_case key; id, type, message and created_at must be present.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Opts into a dedicated adapter class instead of reflective binding; absent optional keys fall
 * back to null, and is_read falls back to false.
 */
@JsonClass(generateAdapter = true)
data class NotificationDto(
    @Json(name = "id")               val id: Long,
    @Json(name = "type")             val type: String,
    @Json(name = "message")          val message: String,
    @Json(name = "sender_id")        val sender_id: Long? = null,
    @Json(name = "sender_username")  val sender_username: String? = null,
    @Json(name = "sender_name")      val sender_name: String? = null,
    @Json(name = "sender_avatar")    val sender_avatar: String? = null,
    @Json(name = "post_id")          val post_id: Long? = null,
    @Json(name = "reply_comment_id") val reply_comment_id: Long? = null,
    @Json(name = "custom_link")      val custom_link: String? = null,
    @Json(name = "is_read")          val is_read: Boolean = false,
    @Json(name = "created_at")       val created_at: String,
)
