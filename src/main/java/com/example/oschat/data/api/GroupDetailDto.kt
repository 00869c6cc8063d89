/*
 * One group or room with its members and the caller's role in it, parsed from JSON in which every
 * key is optional. Only description, cover_url and slug may be null.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GroupDetailDto(
    @Json(name = "id") val id: Long = 0L,
    @Json(name = "type") val type: String = "group",
    @Json(name = "name") val name: String = "",
    @Json(name = "description") val description: String? = null,
    @Json(name = "cover_url") val cover_url: String? = null,
    @Json(name = "slug") val slug: String? = null,
    @Json(name = "owner_id") val owner_id: Long = 0L,
    @Json(name = "my_role") val my_role: String = "member",
    @Json(name = "members") val members: List<GroupMemberDto> = emptyList(),
)
