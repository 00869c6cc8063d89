/*
 * ConversationEntity caches a chat thread locally and converts to and from ThreadDto. fromDto
 * builds an entry from a server DTO, merges in the pinned flag, draft, wallpaper and member count
 * the caller already holds, and derives a millisecond sort key from last_time. toDto goes the
 * other way but leaves out id, lastTimeMillis and updatedAt. Callers must read the stored entry
 * first and pass its values into fromDto, or those local fields fall back to their defaults.
 */
package com.example.oschat.data.local.entity

import com.example.oschat.data.api.ThreadDto
import com.example.oschat.util.TimeFormatter

/**
 * Locally cached representation of a conversation thread.
 * Mirrors [com.example.oschat.data.api.ThreadDto] but adds
 * a computed sort key ([lastTimeMillis]).
 */
data class ConversationEntity(
    val id: String, // "{lowercase chatType}_{resolvedTargetId}"
    val chatType: String,
    val chatId: Long,
    val otherUserId: Long?,
    val username: String?,
    val name: String,
    val avatar: String?,
    val lastMessage: String?,
    val lastMessageType: String?,
    val lastTime: String?,
    val lastTimeMillis: Long = 0L,
    val unreadCount: Int,
    val isOnline: Boolean,
    val isPinned: Boolean = false,
    val draftText: String? = null,
    val customWallpaper: String? = null,
    val memberCount: Int? = null,
    val updatedAt: Long = System.currentTimeMillis()
) {
    /** Convert back to a [ThreadDto] */
    fun toDto(): ThreadDto = ThreadDto(
        chat_type = chatType,
        chat_id = chatId,
        other_user_id = otherUserId,
        username = username,
        name = name,
        avatar = avatar,
        last_message = lastMessage,
        last_message_type = lastMessageType,
        last_time = lastTime,
        unread_count = unreadCount,
        is_online = isOnline,
        is_pinned = isPinned,
        draft_text = draftText,
        custom_wallpaper = customWallpaper,
        member_count = memberCount
    )

    /**
     * Server values win whenever they are non-null, but pinning is an OR: with dto.is_pinned false
     * and existingPinned true, the result stays pinned.
     */
    companion object {
        /** Build a cache entry from a remote DTO, preserving existing local state */
        fun fromDto(
            dto: ThreadDto,
            existingPinned: Boolean = false,
            existingDraft: String? = null,
            existingWallpaper: String? = null,
            existingMemberCount: Int? = null,
            currentOnlineUserIds: Set<Long>? = null
        ): ConversationEntity {
            // For chat_type "DM" and resolvedTargetId 42 the key is "dm_42", so "DM" and "dm"
            // share one entry; if last_time cannot be parsed, the current time becomes the sort
            // key and the thread sorts as newest.
            val id = "${dto.chat_type.lowercase()}_${dto.resolvedTargetId}"
            
            // Calculate sorting key directly from the DTO timestamp
            val timeMillis = TimeFormatter.parseToMillis(dto.last_time) ?: System.currentTimeMillis()
            
            // A DM partner counts as online if the DTO says so or they are in the current online set
            val isRealOnline = if (dto.isDm) {
                // A null set is treated as empty through the == true check, and non-DM threads are
                // always offline.
                dto.is_online || (currentOnlineUserIds?.contains(dto.resolvedTargetId) == true)
            } else false
                
            // updatedAt is stamped at build time rather than taken from the server, while lastTime
            // keeps the raw string next to its parsed millis.
            return ConversationEntity(
                id = id,
                chatType = dto.chat_type,
                chatId = dto.chat_id,
                otherUserId = dto.other_user_id,
                username = dto.username,
                name = dto.name,
                avatar = dto.avatar,
                lastMessage = dto.last_message,
                lastMessageType = dto.last_message_type,
                lastTime = dto.last_time,
                lastTimeMillis = timeMillis,
                unreadCount = dto.unread_count,
                isOnline = isRealOnline,
                isPinned = dto.is_pinned || existingPinned,
                draftText = dto.draft_text ?: existingDraft,
                customWallpaper = dto.custom_wallpaper ?: existingWallpaper,
                memberCount = dto.resolvedMemberCount ?: existingMemberCount,
                updatedAt = System.currentTimeMillis()
            )
        }
    }
}
