package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Group list item.
 *
 * `member_count` / `members_count` are optional and may hold a number, a
 * numeric string or a list.
 */
@JsonClass(generateAdapter = true)
data class GroupDto(
    @Json(name = "id") val id: Long = 0L,
    @Json(name = "name") val name: String = "",
    @Json(name = "description") val description: String? = null,
    @Json(name = "type") val type: String = "group",
    @Json(name = "slug") val slug: String? = null,
    @Json(name = "avatar") val avatar: String? = null,
    @Json(name = "cover_url") val cover_url: String? = null,
    @Json(name = "last_message") val last_message: String? = null,
    @Json(name = "last_sender") val last_sender: String? = null,
    @Json(name = "last_time") val last_time: String? = null,
    @Json(name = "unread_count") val unread_count: Int = 0,
    @Json(name = "my_role") val my_role: String? = null,
    @Json(name = "member_count") val member_count: Any? = null,
    @Json(name = "members_count") val members_count: Any? = null,
) {
  /** Resolved group avatar URL. */
  val displayAvatar: String?
    get() = cover_url ?: avatar

  /**
   * Member count from list payloads. Accepts numbers, numeric strings or
   * collections.
   */
  val resolvedMemberCount: Int?
    get() = when (val raw = member_count ?: members_count) {
      is Number -> raw.toInt()
      is String -> raw.toIntOrNull()
      is Collection<*> -> raw.size
      else -> null
    }
}
