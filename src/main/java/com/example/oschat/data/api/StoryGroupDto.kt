/*
 * One user's stories together with that user's profile fields. user_id, username and name have no
 * defaults. avatar, the two flags and stories fall back to null, false and an empty list.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class StoryGroupDto(
  @Json(name = "user_id")
  val user_id: Long,
  @Json(name = "username")
  val username: String,
  @Json(name = "name")
  val name: String,
  @Json(name = "avatar")
  val avatar: String? = null,
  @Json(name = "is_verified")
  val is_verified: Boolean = false,
  @Json(name = "has_unseen")
  val has_unseen: Boolean = false,
  @Json(name = "stories")
  val stories: List<StoryItemDto> = emptyList()
)
