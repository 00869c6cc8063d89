package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// ─── Group Members ───────────────────────────────────────────────────────────

@JsonClass(generateAdapter = true)
data class GroupMemberDto(
    @Json(name = "user_id")  val user_id: Long   = 0L,
    @Json(name = "username") val username: String = "",
    @Json(name = "name")     val name: String     = "",
    @Json(name = "avatar")   val avatar: String?  = null,
    @Json(name = "role")     val role: String     = "member"
)
