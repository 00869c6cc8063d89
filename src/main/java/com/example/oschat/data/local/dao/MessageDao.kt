/*
 * The queries on the cached messages table. MessageDao_Impl holds the SQL as Room generated it;
 * the annotations here repeat it. Messages of one chat share a chatKey; a pending or failed
 * message is in the outbox until it is sent.
 */
package com.example.oschat.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.oschat.data.local.entity.MessageEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface MessageDao {
    /**
     * REPLACE overwrites any stored row with the same id, so storing a page that was fetched
     * before updates those rows instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessages(messages: List<MessageEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessage(message: MessageEntity)

    /**
     * Ascending id puts pending rows last, since their temporary ids are at or above
     * TEMP_ID_THRESHOLD and so above the server's ids.
     */
    @Query("SELECT * FROM messages WHERE chatKey = :chatKey ORDER BY id ASC")
    fun getMessagesForChat(chatKey: String): Flow<List<MessageEntity>>

    /**
     * A row counts as media when either URL is set or its type says image or voice, even without a
     * URL yet; newest first.
     */
    @Query("SELECT * FROM messages WHERE chatKey = :chatKey AND (imageUrl IS NOT NULL OR voiceUrl IS NOT NULL OR messageType IN ('image', 'voice')) ORDER BY id DESC")
    fun getMediaMessagesForChat(chatKey: String): Flow<List<MessageEntity>>

    /**
     * Newest first, so [limit] keeps the most recent rows.
     */
    @Query("SELECT * FROM messages WHERE chatKey = :chatKey ORDER BY id DESC LIMIT :limit")
    suspend fun getRecentMessages(chatKey: String, limit: Int): List<MessageEntity>

    /**
     * Null when the chat has no stored rows; pending rows' temporary ids are included in the
     * maximum.
     */
    @Query("SELECT MAX(id) FROM messages WHERE chatKey = :chatKey")
    suspend fun getLatestMessageId(chatKey: String): Long?

    @Query("SELECT * FROM messages WHERE isPending = 1 OR isFailed = 1 ORDER BY id ASC")
    suspend fun getPendingOutboxMessages(): List<MessageEntity>

    /**
     * The same outbox rule as above, limited to one chat and oldest first.
     */
    @Query("SELECT * FROM messages WHERE chatKey = :chatKey AND (isPending = 1 OR isFailed = 1) ORDER BY id ASC")
    suspend fun getPendingOutboxMessagesForChat(chatKey: String): List<MessageEntity>

    /**
     * The flow emits a new count whenever the messages table changes.
     */
    @Query("SELECT COUNT(*) FROM messages WHERE isPending = 1 OR isFailed = 1")
    fun observePendingOutboxCount(): Flow<Int>

    @Query("SELECT * FROM messages WHERE id = :messageId LIMIT 1")
    suspend fun getMessageById(messageId: Long): MessageEntity?

    @Query("UPDATE messages SET isPending = :isPending, isFailed = :isFailed WHERE id = :messageId")
    suspend fun updatePendingStatus(messageId: Long, isPending: Boolean, isFailed: Boolean)

    /**
     * Marks the row edited even when the new body equals the old one.
     */
    @Query("UPDATE messages SET body = :newBody, isEdited = 1 WHERE id = :messageId")
    suspend fun updateMessageBody(messageId: Long, newBody: String)

    @Query("DELETE FROM messages WHERE id = :messageId")
    suspend fun deleteMessageById(messageId: Long)

    @Query("DELETE FROM messages WHERE chatKey = :chatKey")
    suspend fun deleteMessagesForChat(chatKey: String)

    /**
     * Empties the cache for every chat, the outbox included.
     */
    @Query("DELETE FROM messages")
    suspend fun clearAll()
}
