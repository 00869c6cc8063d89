/*
 * Blocked-user entry parsed from JSON in which every key is optional. avatar and blocked_at
 * default to null, and blocked_at is kept as raw text.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BlockedUserDto(
  @Json(name = "id")
  val id: Long = 0,
  @Json(name = "username")
  val username: String = "",
  @Json(name = "name")
  val name: String = "",
  @Json(name = "avatar")
  val avatar: String? = null,
  @Json(name = "blocked_at")
  val blocked_at: String? = null
)
