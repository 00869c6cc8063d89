/*
 * Joins the messenger endpoints of OurSocialApi to the Room cache. Screens read conversations and
 * messages only from Room (observeConversations, observeMessages); the refresh and fetch calls
 * store what the server sends. Conversations and their messages share one key,
 * "{lowercase chatType}_{targetId}". An outgoing message is stored first as a pending row under a
 * temporary id (at or above MessageEntity.TEMP_ID_THRESHOLD), which the server's copy replaces on
 * success; on any error the row stays in the outbox marked failed, and flushPendingOutbox or
 * retryOutboxMessage send it again. Pin, draft, wallpaper and deleting a conversation are local
 * only. The online ids and the unread count are kept in memory as flows fed by their fetches.
 */
package com.example.oschat.data.repository

import com.example.oschat.data.api.GroupDetailDto
import com.example.oschat.data.api.GroupDto
import com.example.oschat.data.api.GroupInviteDto
import com.example.oschat.data.api.EditMessageRequest
import com.example.oschat.data.api.MessageDto
import com.example.oschat.data.api.MessengerUnreadCountDto
import com.example.oschat.data.api.OnlineUserDto
import com.example.oschat.data.api.OurSocialApi
import com.example.oschat.data.api.RespondInviteRequest
import com.example.oschat.data.api.ThreadDto
import com.example.oschat.data.local.AppDatabase
import com.example.oschat.data.local.SessionManager
import com.example.oschat.data.local.entity.ConversationEntity
import com.example.oschat.data.local.entity.MessageEntity
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * One instance lives in the application; the in-memory flows are shared by every screen that
 * holds it.
 */
class MessengerRepository(
    private val api: OurSocialApi,
    private val database: AppDatabase,
    private val sessionManager: SessionManager
) {
    private val onlineUserIds = MutableStateFlow<Set<Long>>(emptySet())
    private val unreadCount = MutableStateFlow(MessengerUnreadCountDto())

    /**
     * Sending and flushing hold this lock while a pending row is written and sent, so a flush
     * never picks up a row that a send or another flush is still delivering.
     */
    private val outboxLock = Mutex()
    private var lastTempId = 0L

    private fun chatKey(chatType: String, targetId: Long) = "${chatType.lowercase()}_$targetId"

    // ── Conversations ──────────────────────────────────────────────────

    /** Stored conversations, pinned first then newest, with DM online flags from the live set. */
    fun observeConversations(): Flow<List<ThreadDto>> =
        combine(database.conversationDao().getAllConversations(), onlineUserIds) { entities, ids ->
            ConversationDtoMapper.map(entities, ids)
        }

    suspend fun getConversation(chatType: String, targetId: Long): ConversationEntity? =
        database.conversationDao().getConversationById(chatKey(chatType, targetId))

    /**
     * Stores one page of threads. Each stored row keeps its local pin, draft, wallpaper and member
     * count where the server sends none (ConversationEntity.fromDto merges them).
     */
    suspend fun refreshThreads(page: Int): Result<List<ThreadDto>> =
        apiData("Failed to load chats") { api.getThreads(page) }.onSuccess { threads ->
            val dao = database.conversationDao()
            val existing = dao.getAllConversationsList().associateBy { it.id }
            dao.insertConversations(threads.map { dto ->
                val stored = existing[chatKey(dto.chat_type, dto.resolvedTargetId)]
                ConversationEntity.fromDto(
                    dto,
                    existingPinned = stored?.isPinned ?: false,
                    existingDraft = stored?.draftText,
                    existingWallpaper = stored?.customWallpaper,
                    existingMemberCount = stored?.memberCount,
                    currentOnlineUserIds = onlineUserIds.value
                )
            })
        }

    suspend fun togglePin(chatType: String, targetId: Long, pinned: Boolean) {
        database.conversationDao().updatePinStatus(chatKey(chatType, targetId), pinned)
    }

    /** Removes the conversation and its cached messages from this device only. */
    suspend fun deleteConversation(chatType: String, targetId: Long) {
        val key = chatKey(chatType, targetId)
        database.conversationDao().deleteConversationById(key)
        database.messageDao().deleteMessagesForChat(key)
    }

    suspend fun saveDraft(chatType: String, targetId: Long, text: String?) {
        database.conversationDao().updateDraft(chatKey(chatType, targetId), text)
    }

    suspend fun updateWallpaper(chatType: String, targetId: Long, wallpaper: String?) {
        database.conversationDao().updateWallpaper(chatKey(chatType, targetId), wallpaper)
    }

    // ── Unread count and presence ──────────────────────────────────────

    /** Starts at zero and follows every successful [getMessengerUnreadCount]. */
    fun getUnreadCount(): Flow<MessengerUnreadCountDto> = unreadCount.asStateFlow()

    suspend fun getMessengerUnreadCount(): Result<MessengerUnreadCountDto> =
        apiData("Failed to load unread count") { api.getMessengerUnreadCount() }
            .onSuccess { unreadCount.value = it }

    /** A successful fetch also replaces the set behind [getOnlineUserIds]. */
    suspend fun getOnlineUsers(page: Int = 1): Result<List<OnlineUserDto>> =
        apiData("Failed to load online users") { api.getOnlineUsers(page) }
            .onSuccess { users -> onlineUserIds.value = users.map { it.id }.toSet() }

    fun getOnlineUserIds(): Flow<Set<Long>> = onlineUserIds.asStateFlow()

    // ── Messages ───────────────────────────────────────────────────────

    /** Stored messages of one chat, by id ascending, so pending rows come after the server's. */
    fun observeMessages(chatType: String, targetId: Long): Flow<List<MessageDto>> =
        database.messageDao().getMessagesForChat(chatKey(chatType, targetId))
            .map { rows -> rows.map { it.toDto() } }

    /** Fetches a page older than [beforeId] or newer than [afterId] and stores it. */
    suspend fun fetchMessages(
        chatType: String,
        targetId: Long,
        beforeId: Long?,
        afterId: Long?,
        limit: Int
    ): Result<List<MessageDto>> =
        apiData("Failed to load messages") { api.getMessages(chatType, targetId, beforeId, afterId, limit) }
            .onSuccess { messages ->
                val key = chatKey(chatType, targetId)
                database.messageDao().insertMessages(messages.map { MessageEntity.fromDto(it, key) })
            }

    /**
     * Stores the message as a pending row under a new temporary id, then sends it. The result is
     * the server's copy; on failure the row stays in the outbox marked failed.
     */
    suspend fun sendMessage(
        chatType: String,
        targetId: Long,
        body: String?,
        replyToMessageId: Long? = null,
        imageFile: File? = null
    ): Result<MessageDto> = outboxLock.withLock {
        // Clock-based, so ids grow with time and stay above TEMP_ID_THRESHOLD; two sends in the
        // same millisecond still get distinct ids.
        val tempId = maxOf(System.currentTimeMillis(), MessageEntity.TEMP_ID_THRESHOLD, lastTempId + 1)
        lastTempId = tempId
        val pending = MessageEntity.fromDto(
            MessageDto(
                id = tempId,
                sender_id = sessionManager.getUserId(),
                sender_username = sessionManager.getUser()?.username,
                body = body,
                message_type = if (imageFile != null) "image" else "text",
                reply_to_id = replyToMessageId,
                is_pending = true,
                local_file_path = imageFile?.absolutePath
            ),
            chatKey(chatType, targetId)
        )
        database.messageDao().insertMessage(pending)
        deliver(pending)
    }

    /** Sends every pending or failed row, oldest first; returns how many the server took. */
    suspend fun flushPendingOutbox(): Int = outboxLock.withLock {
        database.messageDao().getPendingOutboxMessages().count { deliver(it).isSuccess }
    }

    suspend fun retryOutboxMessage(tempMessageId: Long): Result<MessageDto> = outboxLock.withLock {
        val row = database.messageDao().getMessageById(tempMessageId)
            ?: return@withLock Result.failure(Exception("Message not found"))
        database.messageDao().updatePendingStatus(row.id, true, false)
        deliver(row)
    }

    /**
     * Sends a stored outbox row (its chat comes from its key; its image only while the local file
     * still exists). On success the server's copy replaces the row; otherwise it is marked failed.
     */
    private suspend fun deliver(row: MessageEntity): Result<MessageDto> {
        val chatType = row.chatKey.substringBeforeLast('_')
        val targetId = row.chatKey.substringAfterLast('_').toLong()
        val image = row.localFilePath?.let { File(it) }?.takeIf { it.exists() }
        val result = apiData("Failed to send message") {
            api.sendMessage(
                chatType,
                targetId,
                row.body?.toRequestBody("text/plain".toMediaTypeOrNull()),
                row.replyToId?.toString()?.toRequestBody("text/plain".toMediaTypeOrNull()),
                image?.let {
                    MultipartBody.Part.createFormData("image", it.name, it.asRequestBody("image/*".toMediaTypeOrNull()))
                }
            )
        }
        val dao = database.messageDao()
        result.onSuccess { sent ->
            dao.deleteMessageById(row.id)
            dao.insertMessage(MessageEntity.fromDto(sent, row.chatKey))
        }.onFailure {
            dao.updatePendingStatus(row.id, false, true)
        }
        return result
    }

    /** Observed by the chat list's outbox badge: rows still pending or failed. */
    fun observePendingOutboxCount(): Flow<Int> = database.messageDao().observePendingOutboxCount()

    suspend fun editMessage(chatType: String, targetId: Long, messageId: Long, newBody: String): Result<String> =
        apiAction("Failed to edit message", "Message edited") {
            api.editMessage(chatType, targetId, messageId, EditMessageRequest(newBody))
        }.onSuccess { database.messageDao().updateMessageBody(messageId, newBody) }

    suspend fun deleteMessage(chatType: String, targetId: Long, messageId: Long): Result<String> =
        apiAction("Failed to delete message", "Message deleted") {
            api.deleteMessage(chatType, targetId, messageId)
        }.onSuccess { database.messageDao().deleteMessageById(messageId) }

    /** Uploads the file as part "voice" and stores the new message from the server's reply. */
    suspend fun sendVoiceNote(
        chatType: String,
        targetId: Long,
        voiceFile: File,
        durationSeconds: Int,
        replyToMessageId: Long?
    ): Result<MessageDto> = apiData("Failed to send voice note") {
        api.sendVoiceNote(
            chatType,
            targetId,
            MultipartBody.Part.createFormData("voice", voiceFile.name, voiceFile.asRequestBody("audio/*".toMediaTypeOrNull())),
            durationSeconds.toString().toRequestBody("text/plain".toMediaTypeOrNull()),
            replyToMessageId?.toString()?.toRequestBody("text/plain".toMediaTypeOrNull())
        )
    }.map { voice ->
        MessageDto(
            id = voice.message_id,
            sender_id = sessionManager.getUserId(),
            sender_username = sessionManager.getUser()?.username,
            message_type = "voice",
            voice_url = voice.voice_url,
            voice_duration = voice.voice_duration,
            reply_to_id = replyToMessageId,
            created_at = voice.created_at
        ).also { database.messageDao().insertMessage(MessageEntity.fromDto(it, chatKey(chatType, targetId))) }
    }

    // ── Groups ─────────────────────────────────────────────────────────

    /** [type] and [cover] are left out when null; the cover goes as part "cover". */
    suspend fun createGroup(
        name: String,
        description: String? = null,
        type: String? = null,
        cover: File? = null
    ): Result<GroupDto> = apiData("Failed to create group") {
        api.createGroup(
            name.toRequestBody("text/plain".toMediaTypeOrNull()),
            description?.toRequestBody("text/plain".toMediaTypeOrNull()),
            type?.toRequestBody("text/plain".toMediaTypeOrNull()),
            cover?.let { MultipartBody.Part.createFormData("cover", it.name, it.asRequestBody("image/*".toMediaTypeOrNull())) }
        )
    }

    suspend fun getGroupDetails(groupId: Long): Result<GroupDetailDto> =
        apiData("Failed to load group details") { api.getGroupDetails(groupId) }

    /** On success the group's conversation is also dropped from this device. */
    suspend fun leaveGroup(groupId: Long): Result<String> =
        apiAction("Failed to leave group", "You left the group") { api.leaveGroup(groupId) }
            .onSuccess { deleteConversation("group", groupId) }

    /** On success the group's conversation is also dropped from this device. */
    suspend fun deleteGroup(groupId: Long): Result<String> =
        apiAction("Failed to delete group", "Group deleted") { api.deleteGroup(groupId) }
            .onSuccess { deleteConversation("group", groupId) }

    suspend fun removeGroupMember(groupId: Long, userId: Long): Result<String> =
        apiAction("Failed to remove member", "Member removed") { api.removeGroupMember(groupId, userId) }

    suspend fun getGroupRequests(): Result<List<GroupInviteDto>> =
        apiData("Failed to load group invites") { api.getGroupRequests() }

    /** [action] is sent as given ("accept" or "decline"); the result is shown as a message. */
    suspend fun respondToGroupInvite(inviteId: Long, action: String): Result<String> =
        apiAction("Failed to respond", "Invite answered") {
            api.respondToGroupInvite(RespondInviteRequest(inviteId, action))
        }
}
