/*
 * Joined flag, membership flag and thread id read from JSON; each absent field falls back to false
 * or zero.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JoinRoomResponseDto(
  @Json(name = "joined") val joined: Boolean = false,
  @Json(name = "already_member") val already_member: Boolean = false,
  @Json(name = "thread_id") val thread_id: Long = 0,
)
