package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// ─── Comments ──────────────────────────────────────────────────────────────

@JsonClass(generateAdapter = true)
data class AddCommentRequest(
    @Json(name = "content")           val content:           String,
    @Json(name = "parent_comment_id") val parent_comment_id: Long? = null,
)
