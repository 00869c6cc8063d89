/*
 * The queries on the cached conversations table. ConversationDao_Impl holds the SQL as Room
 * generated it; the annotations here repeat it. Inserts replace a row with the same id, and the
 * list flow sorts pinned chats first, then by last activity.
 */
package com.example.oschat.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.oschat.data.local.entity.ConversationEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ConversationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertConversations(conversations: List<ConversationEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertConversation(conversation: ConversationEntity)

    @Query("SELECT * FROM conversations ORDER BY isPinned DESC, lastTimeMillis DESC, updatedAt DESC")
    fun getAllConversations(): Flow<List<ConversationEntity>>

    @Query("SELECT * FROM conversations WHERE id = :id LIMIT 1")
    suspend fun getConversationById(id: String): ConversationEntity?

    @Query("SELECT * FROM conversations")
    suspend fun getAllConversationsList(): List<ConversationEntity>

    @Query("UPDATE conversations SET isPinned = :isPinned WHERE id = :id")
    suspend fun updatePinStatus(id: String, isPinned: Boolean)

    @Query("UPDATE conversations SET draftText = :draftText WHERE id = :id")
    suspend fun updateDraft(id: String, draftText: String?)

    @Query("UPDATE conversations SET customWallpaper = :wallpaper WHERE id = :id")
    suspend fun updateWallpaper(id: String, wallpaper: String?)

    @Query("UPDATE conversations SET memberCount = :memberCount WHERE id = :id")
    suspend fun updateMemberCount(id: String, memberCount: Int)

    @Query("DELETE FROM conversations WHERE id = :id")
    suspend fun deleteConversationById(id: String)

    @Query("DELETE FROM conversations")
    suspend fun clearAll()
}
