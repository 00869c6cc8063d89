/*
 * Holds paging and listing metadata decoded from JSON by Moshi, with every field nullable and
 * defaulting to null. The member count can arrive under either of two keys and in several shapes,
 * and getResolvedMemberCount folds these into one Int.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MetaDto(
    @Json(name = "next_cursor") val next_cursor: String? = null,
    @Json(name = "has_more") val has_more: Boolean? = null,
    @Json(name = "oldest_id") val oldest_id: Long? = null,
    @Json(name = "can_create_room") val can_create_room: Boolean? = null,
    @Json(name = "next_offset") val next_offset: Int? = null,
    @Json(name = "page") val page: Int? = null,
    @Json(name = "total") val total: Int? = null,
    @Json(name = "tag") val tag: String? = null,
    @Json(name = "post_count") val post_count: Int? = null,
    @Json(name = "member_count") val member_count: Any? = null,
    @Json(name = "members_count") val members_count: Any? = null,
) {
    fun getResolvedMemberCount(): Int? {
        // member_count wins whenever it is non-null, even if it then resolves to null, so
        // member_count "abc" with members_count 5 yields null.
        val value = member_count ?: members_count
        // Moshi decodes untyped JSON numbers as Double, so 12.0 gives 12 and 12.9 truncates to 12.
        // The string "7" parses to 7, a three-element array counts as 3, and objects or booleans
        // give null.
        return when (value) {
            is Number -> value.toInt()
            is String -> value.toIntOrNull()
            is Collection<*> -> value.size
            else -> null
        }
    }
}
