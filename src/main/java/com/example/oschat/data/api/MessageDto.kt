/*
 * A chat message as decoded by Moshi, with several alternative server keys for the sender and the
 * media link. The helpers pick one sender id and one image link, and decide whether the message is
 * a system notice. The three transient fields carry local send state only.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The generated adapter uses the Kotlin defaults when a key is absent. A JSON null in a non-null
 * field such as message_type or created_at throws instead.
 */
@JsonClass(generateAdapter = true)
data class MessageDto(
    @Json(name = "id") val id: Long = 0L,
    @Json(name = "sender_id") val sender_id: Long = 0L,
    @Json(name = "user_id") val user_id: Long? = null,
    @Json(name = "from_id") val from_id: Long? = null,
    @Json(name = "sender_name") val sender_name: String? = null,
    @Json(name = "sender_username") val sender_username: String? = null,
    @Json(name = "username") val username: String? = null,
    @Json(name = "sender_avatar") val sender_avatar: String? = null,

    @Json(name = "body") val body: String? = null,

    // Support multiple possible names for image/media url
    @Json(name = "image_url") val image_url: String? = null,
    @Json(name = "media_path") val media_path: String? = null,
    @Json(name = "image") val image: String? = null,
    @Json(name = "media_url") val media_url: String? = null,
    @Json(name = "attachment") val attachment: String? = null,
    @Json(name = "file_path") val file_path: String? = null,

    @Json(name = "message_type") val message_type: String = "text",
    @Json(name = "voice_url") val voice_url: String? = null,
    @Json(name = "voice_duration") val voice_duration: Int? = null,
    @Json(name = "is_read") val is_read: Boolean = false,
    @Json(name = "is_edited") val is_edited: Boolean = false,
    @Json(name = "is_system") val is_system: Boolean = false,
    @Json(name = "is_own") val is_own: Boolean? = null,
    @Json(name = "is_me") val is_me: Boolean? = null,
    @Json(name = "reply_to_id") val reply_to_id: Long? = null,
    @Json(name = "created_at") val created_at: String = "",

    // Local-only fields, @Transient so they are not serialized
    @Transient val is_pending: Boolean = false,
    @Transient val is_failed: Boolean = false,
    @Transient val local_file_path: String? = null
) {
    /**
     * Helper to get the actual sender ID from the first positive id field
     */
    fun getEffectiveSenderId(): Long {
        // Non-positive ids count as missing, checked in the fixed order sender_id, user_id,
        // from_id. For example, sender_id 0, user_id -1 and from_id 7 yields 7. If all three are
        // missing, the result is 0.
        return if (sender_id > 0L) sender_id
        else if (user_id != null && user_id > 0L) user_id
        else if (from_id != null && from_id > 0L) from_id
        else 0L
    }

    /**
     * Helper to get the first available image URL from possible field names
     */
    fun getDisplayImageUrl(): String? {
        // The first non-null field wins, so a blank image_url is still returned and hides the
        // later fields.
        return image_url ?: media_path ?: image ?: media_url ?: attachment ?: file_path
    }

    /**
     * Returns true if this message is a system/announcement message
     */
    fun isSystemMessage(): Boolean {
        // The explicit flag or a "system" type, in any case, decides at once without reading the
        // body.
        if (is_system || message_type.equals("system", ignoreCase = true)) return true
        // With no body and no flag, the message is never treated as a system notice.
        val bodyText = body ?: return false
        return bodyText.startsWith("[system]", ignoreCase = true) ||
                bodyText.contains("created the group", ignoreCase = true) ||
                bodyText.contains("created the room", ignoreCase = true) ||
                bodyText.contains("joined the group", ignoreCase = true) ||
                bodyText.contains("joined the room", ignoreCase = true) ||
                bodyText.contains("left the group", ignoreCase = true) ||
                bodyText.contains("left the room", ignoreCase = true) ||
                Regex("invited .+ to the (group|room)", RegexOption.IGNORE_CASE).containsMatchIn(bodyText)
    }
}
