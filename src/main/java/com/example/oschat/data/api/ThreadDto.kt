/*
 * Moshi's generated adapter maps the snake_case JSON keys onto a chat list row, and the defaults
 * let rows with missing keys still decode. The getters derive the chat kind, label, avatar, target
 * id and member count on every access, without caching. The count fields are typed Any? so that a
 * number, a string or a list can all decode, and the member count getter checks them in a fixed
 * order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Conversation row (direct message, group or room).
 */
@JsonClass(generateAdapter = true)
data class ThreadDto(
    @Json(name = "chat_type") val chat_type: String = "dm",
    @Json(name = "chat_id") val chat_id: Long = 0L,
    @Json(name = "other_user_id") val other_user_id: Long? = null,
    @Json(name = "other_name") val other_name: String? = null,
    @Json(name = "other_username") val other_username: String? = null,
    @Json(name = "other_avatar") val other_avatar: String? = null,
    @Json(name = "username") val username: String? = null,
    @Json(name = "name") val name: String = "",
    @Json(name = "avatar") val avatar: String? = null,
    @Json(name = "group_name") val group_name: String? = null,
    @Json(name = "group_cover") val group_cover: String? = null,
    @Json(name = "cover") val cover: String? = null,
    @Json(name = "profile_image_path") val profile_image_path: String? = null,
    @Json(name = "last_message") val last_message: String? = null,
    @Json(name = "last_message_type") val last_message_type: String? = null,
    @Json(name = "last_time") val last_time: String? = null,
    @Json(name = "unread_count") val unread_count: Int = 0,
    @Json(name = "is_online") val is_online: Boolean = false,
    @Json(name = "member_count") val member_count: Any? = null,
    @Json(name = "members_count") val members_count: Any? = null,
    @Json(name = "total_members") val total_members: Any? = null,
    @Json(name = "users_count") val users_count: Any? = null,
    @Json(name = "participants_count") val participants_count: Any? = null,
    @Json(name = "members") val members: Any? = null,
    @Json(name = "is_pinned") val is_pinned: Boolean = false,
    @Json(name = "draft_text") val draft_text: String? = null,
    @Json(name = "custom_wallpaper") val custom_wallpaper: String? = null,
    @Json(name = "block_status") val block_status: String? = null
) {
    // The comparison ignores case, so "DM" also matches. A chat_type outside these three values
    // matches none of the flags and falls to the DM branches below.
    val isDm: Boolean get() = chat_type.equals("dm", true)
    val isGroup: Boolean get() = chat_type.equals("group", true)
    val isRoom: Boolean get() = chat_type.equals("room", true)

    // Groups prefer group_name, rooms use name; DMs fall back through the peer fields.
    val displayName: String get() =
        when {
            // Only name is checked for blank, so an empty but non-null group_name is returned as
            // it is. For example, with group_name null and name "" the result is "Group Chat".
            isGroup -> group_name ?: name.ifBlank { "Group Chat" }
            // Rooms never look at group_name.
            isRoom -> name.ifBlank { "Room Chat" }
            else -> other_name
                ?: name.ifBlank { null }
                ?: other_username ?: username ?: "Chat"
        }

    // The order holds whatever the chat type is, so a group row that carries an avatar shows that
    // before its group_cover.
    val displayAvatar: String? get() =
        other_avatar ?: avatar ?: group_cover ?: cover ?: profile_image_path

    /**
     * Resolved numeric id of the peer on a DM row (`other_user_id` → `chat_id`).
     *
     * Falls back to `chat_id` when `other_user_id` is missing.
     * For non-DM rows this returns `chat_id` (the group/room id).
     */
    val resolvedTargetId: Long
        get() = if (isDm) (other_user_id ?: chat_id) else chat_id

    /**
     * Parses a member count from a number, a numeric string or a collection (its size);
     * anything else yields null.
     */
    private fun parseMemberCount(v: Any?): Int? {
        // Moshi decodes a JSON number in an Any? field as a Double, and toInt truncates it, so 5.9
        // becomes 5. The string "5.0" gives null, so the caller goes on to the next field. An
        // empty list gives 0, which is non-null and ends the chain.
        return when (v) {
            is Number -> v.toInt()
            is String -> v.toIntOrNull()
            is Collection<*> -> v.size
            else -> null
        }
    }

    /**
     * Member count from the first field that parses (`member_count`, `members_count`,
     * `total_members`, `users_count`, `participants_count`, `members`), or null when none does.
     */
    val resolvedMemberCount: Int? get() =
        parseMemberCount(member_count)
            ?: parseMemberCount(members_count)
            ?: parseMemberCount(total_members)
            ?: parseMemberCount(users_count)
            ?: parseMemberCount(participants_count)
            ?: parseMemberCount(members)
}
