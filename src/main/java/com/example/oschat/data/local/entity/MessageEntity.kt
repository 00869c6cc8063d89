/*
 * Holds a chat message as stored locally and converts it to and from the network MessageDto.
 * fromDto needs the caller to supply chatKey, because the DTO carries none, and toDto drops it
 * again. The pending and failed flags travel in both directions. A round trip can replace
 * image_url with displayImageUrl when the DTO had one.
 */
package com.example.oschat.data.local.entity

import com.example.oschat.data.api.MessageDto

data class MessageEntity(
    val id: Long,
    val chatKey: String,
    val senderId: Long,
    val senderName: String?,
    val senderUsername: String?,
    val body: String?,
    val imageUrl: String?,
    val messageType: String,
    val voiceUrl: String?,
    val voiceDuration: Int?,
    val isRead: Boolean,
    val isEdited: Boolean,
    val isSystem: Boolean,
    val replyToId: Long?,
    val createdAt: String,
    val isPending: Boolean = false,
    val isFailed: Boolean = false,
    val localFilePath: String? = null // Локальный путь к файлу
) {
    /**
     * Проверяет, является ли сообщение изображением
     */
    fun isImageMessage(): Boolean {
        // Either condition is enough, so a message whose type is "text" but which carries a
        // non-blank imageUrl still counts as an image.
        return !imageUrl.isNullOrBlank() || messageType == "image"
    }
    
    /**
     * Проверяет, является ли сообщение голосовым
     */
    fun isVoiceMessage(): Boolean {
        // As with images, a non-blank voiceUrl alone makes this true, whatever messageType says.
        return !voiceUrl.isNullOrBlank() || messageType == "voice"
    }
    
    /**
     * Преобразует MessageEntity в MessageDto
     */
    fun toDto(): MessageDto {
        return MessageDto(
            id = id,
            sender_id = senderId,
            sender_name = senderName,
            sender_username = senderUsername,
            body = body,
            image_url = imageUrl,
            message_type = messageType,
            voice_url = voiceUrl,
            voice_duration = voiceDuration,
            is_read = isRead,
            is_edited = isEdited,
            is_system = isSystem,
            reply_to_id = replyToId,
            created_at = createdAt,
            is_pending = isPending,
            is_failed = isFailed,
            local_file_path = localFilePath
        )
    }
    
    companion object {
        // Порог временных ID
        const val TEMP_ID_THRESHOLD = 1_000_000_000_000L
        
        /**
         * Создает MessageEntity из MessageDto
         */
        fun fromDto(dto: MessageDto, chatKey: String): MessageEntity {
            // displayImageUrl takes priority, and image_url is used only when displayImageUrl is
            // null.
            val imageUrl = dto.getDisplayImageUrl() ?: dto.image_url
            return MessageEntity(
                id = dto.id,
                chatKey = chatKey,
                senderId = dto.sender_id,
                senderName = dto.sender_name,
                senderUsername = dto.sender_username,
                body = dto.body,
                imageUrl = imageUrl,
                messageType = dto.message_type,
                voiceUrl = dto.voice_url,
                voiceDuration = dto.voice_duration,
                isRead = dto.is_read,
                isEdited = dto.is_edited,
                isSystem = dto.is_system,
                replyToId = dto.reply_to_id,
                createdAt = dto.created_at,
                isPending = dto.is_pending,
                isFailed = dto.is_failed,
                localFilePath = dto.local_file_path
            )
        }
    }
}
