/*
 * Describes an invitation to a group thread as received in JSON. Its computed properties pick
 * usable values when the payload leaves fields out or sends them in different shapes.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// ── Group invite ─────────────────────────────────────────────────────────────

@JsonClass(generateAdapter = true)
data class GroupInviteDto(
    // id is the fallback when invite_id is 0
    @Json(name = "invite_id")     val invite_id: Long = 0L,
    @Json(name = "id")            val id: Long? = null,
    @Json(name = "thread_id")     val thread_id: Long = 0L,
    @Json(name = "thread_name")   val thread_name: String? = null,
    @Json(name = "thread_type")   val thread_type: String? = null,
    @Json(name = "thread_avatar") val thread_avatar: String? = null,
    @Json(name = "member_count")  val member_count: Any? = null,
    @Json(name = "members_count") val members_count: Any? = null,
    @Json(name = "inviter_id")    val inviter_id: Long = 0L,
    @Json(name = "inviter_name")  val inviter_name: String? = null,
    @Json(name = "inviter_avatar") val inviter_avatar: String? = null,
    @Json(name = "created_at")    val created_at: String? = null,
) {
    /**
     * For example, invite_id 0 with id 57 gives 57, and with both absent the result is 0.
     */
    val resolvedInviteId: Long get() = if (invite_id != 0L) invite_id else id ?: 0L
    val displayThreadName: String get() = thread_name ?: "Group Chat"
    val displayInviterName: String get() = inviter_name ?: "Someone"
    /**
     * member_count wins whenever it is non-null. 12.0 gives 12, "12" gives 12, "n/a" gives 0, a
     * three-item list gives 3, and a map or no value gives 0.
     */
    val resolvedMemberCount: Int get() {
        val v = member_count ?: members_count
        return when (v) {
            is Number -> v.toInt()
            is String -> v.toIntOrNull() ?: 0
            is Collection<*> -> v.size
            else -> 0
        }
    }
}
