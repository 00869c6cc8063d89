/*
 * Maps rows of the SQLite `messages` table to and from `MessageEntity` objects for a chat app's
 * local message store, and runs every read, write and delete that `MessageDao` declares against
 * one `RoomDatabase`. All writes go through `performSuspending` in a write transaction. One-shot
 * reads run read-only through the same helper. The two `Flow` queries and the count query are
 * built with `createFlow` on the `messages` table, so any write made here re-runs every open
 * observer. Every read uses the same decoding steps: it looks up column indexes by name, then
 * steps through the rows, turns SQL NULL into Kotlin null for nullable fields and turns 0/1
 * integers into booleans. It then builds `MessageEntity` positionally, so the column set and
 * constructor order must stay in step with the entity.
 */
package com.example.oschat.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.oschat.data.local.entity.MessageEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements `MessageDao` over a single `RoomDatabase`. The class keeps no mutable state beyond
 * its two fields, which are set once in `init`, so one instance can be shared by concurrent
 * callers and each call opens and closes its own statement.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "NAME_SHADOWING", "LocalVariableName")
class MessageDao_Impl(
  __db: RoomDatabase,
) : MessageDao {
  /**
   * The database every query and write runs against; both `performSuspending` and `createFlow`
   * take it to get a connection and to track which tables changed.
   */
  private val __db: RoomDatabase

  /**
   * One reusable insert helper shared by `insertMessage` and `insertMessages`, so single and batch
   * inserts bind columns the same way.
   */
  private val __insertAdapterOfMessageEntity: EntityInsertAdapter<MessageEntity>
  init {
    this.__db = __db
    // The anonymous adapter supplies the SQL text and a binder; the base `EntityInsertAdapter`
    // prepares the statement on the given connection and calls `bind` once per entity.
    this.__insertAdapterOfMessageEntity = object : EntityInsertAdapter<MessageEntity>() {
      protected override fun createQuery(): String {
        // With OR REPLACE, a new row that clashes with an existing row on a primary key or unique
        // constraint deletes that row first and then inserts, so re-inserting a message with a
        // known id overwrites every column instead of failing. The 18 placeholders map in order to
        // the 18 listed columns.
        return "INSERT OR REPLACE INTO `messages` (`id`,`chatKey`,`senderId`,`senderName`,`senderUsername`,`body`,`imageUrl`,`messageType`,`voiceUrl`,`voiceDuration`,`isRead`,`isEdited`,`isSystem`,`replyToId`,`createdAt`,`isPending`,`isFailed`,`localFilePath`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
      }

      // Binds placeholder positions 1 to 18 in exactly the order of the column list in
      // `createQuery`; adding or reordering a column means changing both places together, or
      // values land in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: MessageEntity) {
        // The id is written exactly as the entity holds it, with no substitution for zero, so the
        // caller decides the key that OR REPLACE matches on.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.chatKey)
        statement.bindLong(3, entity.senderId)
        // Nullable properties go through this pattern: a null value becomes SQL NULL through
        // `bindNull`, and anything else is bound as text; the read queries later turn SQL NULL
        // back into null with `isNull`.
        val _tmpSenderName: String? = entity.senderName
        if (_tmpSenderName == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpSenderName)
        }
        val _tmpSenderUsername: String? = entity.senderUsername
        if (_tmpSenderUsername == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpSenderUsername)
        }
        val _tmpBody: String? = entity.body
        if (_tmpBody == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpBody)
        }
        val _tmpImageUrl: String? = entity.imageUrl
        if (_tmpImageUrl == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpImageUrl)
        }
        // `messageType` is non-null and always bound as text; `getMediaMessagesForChat` compares
        // it against the literals 'image' and 'voice'.
        statement.bindText(8, entity.messageType)
        val _tmpVoiceUrl: String? = entity.voiceUrl
        if (_tmpVoiceUrl == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpVoiceUrl)
        }
        // The duration is an `Int?` widened to a 64-bit integer for SQLite; reads narrow it back
        // with `toInt()`, so any value in `Int` range comes back unchanged.
        val _tmpVoiceDuration: Int? = entity.voiceDuration
        if (_tmpVoiceDuration == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpVoiceDuration.toLong())
        }
        // Booleans are stored as integers 1 or 0. The outbox queries filter with `= 1` and the
        // readers treat any nonzero value as true, so these two encodings must keep matching.
        val _tmp: Int = if (entity.isRead) 1 else 0
        statement.bindLong(11, _tmp.toLong())
        val _tmp_1: Int = if (entity.isEdited) 1 else 0
        statement.bindLong(12, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.isSystem) 1 else 0
        statement.bindLong(13, _tmp_2.toLong())
        // `replyToId` is an optional reference to another message's id; NULL means the message is
        // not a reply.
        val _tmpReplyToId: Long? = entity.replyToId
        if (_tmpReplyToId == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpReplyToId)
        }
        // `createdAt` is stored as plain text and no query here sorts or filters on it; all
        // ordering uses `id`.
        statement.bindText(15, entity.createdAt)
        // These two flags decide outbox membership: a row with either one set to 1 is returned by
        // the pending-outbox queries and counted by `observePendingOutboxCount`.
        val _tmp_3: Int = if (entity.isPending) 1 else 0
        statement.bindLong(16, _tmp_3.toLong())
        val _tmp_4: Int = if (entity.isFailed) 1 else 0
        statement.bindLong(17, _tmp_4.toLong())
        // Last placeholder, position 18; it must stay the final column in the INSERT list.
        val _tmpLocalFilePath: String? = entity.localFilePath
        if (_tmpLocalFilePath == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpLocalFilePath)
        }
      }
    }
  }

  /**
   * Inserts or replaces the whole list inside one write transaction, so the batch is written
   * together, and a failure partway rolls back the rows this call already wrote. An empty list
   * writes nothing. Observers of `messages` re-run after the commit.
   */
  public override suspend fun insertMessages(messages: List<MessageEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMessageEntity.insert(_connection, messages)
  }

  /**
   * Single-entity form of `insertMessages`, also wrapped in a write transaction, with the same
   * replace-on-conflict behaviour from the shared adapter.
   */
  public override suspend fun insertMessage(message: MessageEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMessageEntity.insert(_connection, message)
  }

  /**
   * Emits the full message list for one chat in ascending `id` order, and emits again each time
   * the `messages` table is written, including writes that only touched other chats.
   */
  public override fun getMessagesForChat(chatKey: String): Flow<List<MessageEntity>> {
    val _sql: String = "SELECT * FROM messages WHERE chatKey = ? ORDER BY id ASC"
    // `createFlow` runs the block once per emission and again after each invalidation of the
    // listed table; the `false` argument means the read is not wrapped in a transaction.
    return createFlow(__db, false, arrayOf("messages")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // Only one placeholder, so `_argIndex` stays 1; `chatKey` is non-null, so a NULL key can
        // never be bound here.
        _stmt.bindText(_argIndex, chatKey)
        // Columns are found by name rather than assumed positions, so a `SELECT *` whose column
        // order differs still decodes; if a column is missing, `getColumnIndexOrThrow` throws
        // before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChatKey: Int = getColumnIndexOrThrow(_stmt, "chatKey")
        val _columnIndexOfSenderId: Int = getColumnIndexOrThrow(_stmt, "senderId")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "senderName")
        val _columnIndexOfSenderUsername: Int = getColumnIndexOrThrow(_stmt, "senderUsername")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfMessageType: Int = getColumnIndexOrThrow(_stmt, "messageType")
        val _columnIndexOfVoiceUrl: Int = getColumnIndexOrThrow(_stmt, "voiceUrl")
        val _columnIndexOfVoiceDuration: Int = getColumnIndexOrThrow(_stmt, "voiceDuration")
        val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "isRead")
        val _columnIndexOfIsEdited: Int = getColumnIndexOrThrow(_stmt, "isEdited")
        val _columnIndexOfIsSystem: Int = getColumnIndexOrThrow(_stmt, "isSystem")
        val _columnIndexOfReplyToId: Int = getColumnIndexOrThrow(_stmt, "replyToId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsPending: Int = getColumnIndexOrThrow(_stmt, "isPending")
        val _columnIndexOfIsFailed: Int = getColumnIndexOrThrow(_stmt, "isFailed")
        val _columnIndexOfLocalFilePath: Int = getColumnIndexOrThrow(_stmt, "localFilePath")
        // The list starts empty and a chat with no rows emits an empty list, never null.
        val _result: MutableList<MessageEntity> = mutableListOf()
        // `step()` advances one row and returns false after the last row, which ends the loop.
        while (_stmt.step()) {
          val _item: MessageEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpChatKey: String
          _tmpChatKey = _stmt.getText(_columnIndexOfChatKey)
          val _tmpSenderId: Long
          _tmpSenderId = _stmt.getLong(_columnIndexOfSenderId)
          // Each nullable column is checked with `isNull` before reading, so a stored NULL becomes
          // null in the entity rather than an empty string or zero.
          val _tmpSenderName: String?
          if (_stmt.isNull(_columnIndexOfSenderName)) {
            _tmpSenderName = null
          } else {
            _tmpSenderName = _stmt.getText(_columnIndexOfSenderName)
          }
          val _tmpSenderUsername: String?
          if (_stmt.isNull(_columnIndexOfSenderUsername)) {
            _tmpSenderUsername = null
          } else {
            _tmpSenderUsername = _stmt.getText(_columnIndexOfSenderUsername)
          }
          val _tmpBody: String?
          if (_stmt.isNull(_columnIndexOfBody)) {
            _tmpBody = null
          } else {
            _tmpBody = _stmt.getText(_columnIndexOfBody)
          }
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpMessageType: String
          _tmpMessageType = _stmt.getText(_columnIndexOfMessageType)
          val _tmpVoiceUrl: String?
          if (_stmt.isNull(_columnIndexOfVoiceUrl)) {
            _tmpVoiceUrl = null
          } else {
            _tmpVoiceUrl = _stmt.getText(_columnIndexOfVoiceUrl)
          }
          val _tmpVoiceDuration: Int?
          if (_stmt.isNull(_columnIndexOfVoiceDuration)) {
            _tmpVoiceDuration = null
          } else {
            // Read as a 64-bit value and narrowed with `toInt()`, mirroring the widening done in
            // `bind`.
            _tmpVoiceDuration = _stmt.getLong(_columnIndexOfVoiceDuration).toInt()
          }
          val _tmpIsRead: Boolean
          val _tmp: Int
          // Any nonzero integer reads as true, e.g. a stored 1 gives `isRead = true` and 0 gives
          // false.
          _tmp = _stmt.getLong(_columnIndexOfIsRead).toInt()
          _tmpIsRead = _tmp != 0
          val _tmpIsEdited: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsEdited).toInt()
          _tmpIsEdited = _tmp_1 != 0
          val _tmpIsSystem: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsSystem).toInt()
          _tmpIsSystem = _tmp_2 != 0
          val _tmpReplyToId: Long?
          if (_stmt.isNull(_columnIndexOfReplyToId)) {
            _tmpReplyToId = null
          } else {
            _tmpReplyToId = _stmt.getLong(_columnIndexOfReplyToId)
          }
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpIsPending: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsPending).toInt()
          _tmpIsPending = _tmp_3 != 0
          val _tmpIsFailed: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsFailed).toInt()
          _tmpIsFailed = _tmp_4 != 0
          val _tmpLocalFilePath: String?
          if (_stmt.isNull(_columnIndexOfLocalFilePath)) {
            _tmpLocalFilePath = null
          } else {
            _tmpLocalFilePath = _stmt.getText(_columnIndexOfLocalFilePath)
          }
          // The constructor takes the 18 values positionally in column order, so this call must
          // match `MessageEntity`'s parameter order exactly.
          _item = MessageEntity(_tmpId,_tmpChatKey,_tmpSenderId,_tmpSenderName,_tmpSenderUsername,_tmpBody,_tmpImageUrl,_tmpMessageType,_tmpVoiceUrl,_tmpVoiceDuration,_tmpIsRead,_tmpIsEdited,_tmpIsSystem,_tmpReplyToId,_tmpCreatedAt,_tmpIsPending,_tmpIsFailed,_tmpLocalFilePath)
          _result.add(_item)
        }
        // The finished list is the block's value and becomes the next emission of the flow.
        _result
      } finally {
        // Closing in `finally` frees the statement even when a column lookup or row decode throws.
        _stmt.close()
      }
    }
  }

  /**
   * Emits only the messages of one chat that carry an image or voice attachment, newest first, and
   * re-emits on every write to `messages`.
   */
  public override fun getMediaMessagesForChat(chatKey: String): Flow<List<MessageEntity>> {
    // A row matches if either URL is present or its type is one of the two literals. For example,
    // a row with type 'text' but a non-null `imageUrl` is included, and so is a row with type
    // 'voice' whose `voiceUrl` is still NULL. DESC puts the highest id first.
    val _sql: String = "SELECT * FROM messages WHERE chatKey = ? AND (imageUrl IS NOT NULL OR voiceUrl IS NOT NULL OR messageType IN ('image', 'voice')) ORDER BY id DESC"
    // Not run in a transaction; re-runs after any insert, update or delete made through this
    // class.
    return createFlow(__db, false, arrayOf("messages")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, chatKey)
        // Same name-based index lookup as the chat list query; the row decoding that follows is
        // the same column by column.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChatKey: Int = getColumnIndexOrThrow(_stmt, "chatKey")
        val _columnIndexOfSenderId: Int = getColumnIndexOrThrow(_stmt, "senderId")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "senderName")
        val _columnIndexOfSenderUsername: Int = getColumnIndexOrThrow(_stmt, "senderUsername")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfMessageType: Int = getColumnIndexOrThrow(_stmt, "messageType")
        val _columnIndexOfVoiceUrl: Int = getColumnIndexOrThrow(_stmt, "voiceUrl")
        val _columnIndexOfVoiceDuration: Int = getColumnIndexOrThrow(_stmt, "voiceDuration")
        val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "isRead")
        val _columnIndexOfIsEdited: Int = getColumnIndexOrThrow(_stmt, "isEdited")
        val _columnIndexOfIsSystem: Int = getColumnIndexOrThrow(_stmt, "isSystem")
        val _columnIndexOfReplyToId: Int = getColumnIndexOrThrow(_stmt, "replyToId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsPending: Int = getColumnIndexOrThrow(_stmt, "isPending")
        val _columnIndexOfIsFailed: Int = getColumnIndexOrThrow(_stmt, "isFailed")
        val _columnIndexOfLocalFilePath: Int = getColumnIndexOrThrow(_stmt, "localFilePath")
        // A chat with no matching attachments emits an empty list.
        val _result: MutableList<MessageEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MessageEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpChatKey: String
          _tmpChatKey = _stmt.getText(_columnIndexOfChatKey)
          val _tmpSenderId: Long
          _tmpSenderId = _stmt.getLong(_columnIndexOfSenderId)
          val _tmpSenderName: String?
          if (_stmt.isNull(_columnIndexOfSenderName)) {
            _tmpSenderName = null
          } else {
            _tmpSenderName = _stmt.getText(_columnIndexOfSenderName)
          }
          val _tmpSenderUsername: String?
          if (_stmt.isNull(_columnIndexOfSenderUsername)) {
            _tmpSenderUsername = null
          } else {
            _tmpSenderUsername = _stmt.getText(_columnIndexOfSenderUsername)
          }
          val _tmpBody: String?
          if (_stmt.isNull(_columnIndexOfBody)) {
            _tmpBody = null
          } else {
            _tmpBody = _stmt.getText(_columnIndexOfBody)
          }
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpMessageType: String
          _tmpMessageType = _stmt.getText(_columnIndexOfMessageType)
          val _tmpVoiceUrl: String?
          if (_stmt.isNull(_columnIndexOfVoiceUrl)) {
            _tmpVoiceUrl = null
          } else {
            _tmpVoiceUrl = _stmt.getText(_columnIndexOfVoiceUrl)
          }
          val _tmpVoiceDuration: Int?
          if (_stmt.isNull(_columnIndexOfVoiceDuration)) {
            _tmpVoiceDuration = null
          } else {
            _tmpVoiceDuration = _stmt.getLong(_columnIndexOfVoiceDuration).toInt()
          }
          val _tmpIsRead: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsRead).toInt()
          _tmpIsRead = _tmp != 0
          val _tmpIsEdited: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsEdited).toInt()
          _tmpIsEdited = _tmp_1 != 0
          val _tmpIsSystem: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsSystem).toInt()
          _tmpIsSystem = _tmp_2 != 0
          val _tmpReplyToId: Long?
          if (_stmt.isNull(_columnIndexOfReplyToId)) {
            _tmpReplyToId = null
          } else {
            _tmpReplyToId = _stmt.getLong(_columnIndexOfReplyToId)
          }
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpIsPending: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsPending).toInt()
          _tmpIsPending = _tmp_3 != 0
          val _tmpIsFailed: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsFailed).toInt()
          _tmpIsFailed = _tmp_4 != 0
          val _tmpLocalFilePath: String?
          if (_stmt.isNull(_columnIndexOfLocalFilePath)) {
            _tmpLocalFilePath = null
          } else {
            _tmpLocalFilePath = _stmt.getText(_columnIndexOfLocalFilePath)
          }
          _item = MessageEntity(_tmpId,_tmpChatKey,_tmpSenderId,_tmpSenderName,_tmpSenderUsername,_tmpBody,_tmpImageUrl,_tmpMessageType,_tmpVoiceUrl,_tmpVoiceDuration,_tmpIsRead,_tmpIsEdited,_tmpIsSystem,_tmpReplyToId,_tmpCreatedAt,_tmpIsPending,_tmpIsFailed,_tmpLocalFilePath)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of at most `limit` messages of a chat, picked by highest id, returned newest
   * first. Callers needing oldest-first order must reverse the list.
   */
  public override suspend fun getRecentMessages(chatKey: String, limit: Int): List<MessageEntity> {
    // For ids 1 to 10 in a chat and `limit` 3, the query returns ids 10, 9 and 8 in that order. In
    // SQLite a negative LIMIT means no limit, so `limit` -1 returns every message of the chat,
    // newest first.
    val _sql: String = "SELECT * FROM messages WHERE chatKey = ? ORDER BY id DESC LIMIT ?"
    // `true, false` runs the block on a read-only connection with no transaction, unlike the
    // writes below, which pass `false, true`.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, chatKey)
        // The second placeholder is the LIMIT value, so the index moves to 2 before binding it.
        _argIndex = 2
        // `limit` is widened to a 64-bit integer for binding; a limit of 0 yields an empty list.
        _stmt.bindLong(_argIndex, limit.toLong())
        // Indexes are looked up after both values are bound; lookups depend only on the result
        // columns, not on the bound values.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChatKey: Int = getColumnIndexOrThrow(_stmt, "chatKey")
        val _columnIndexOfSenderId: Int = getColumnIndexOrThrow(_stmt, "senderId")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "senderName")
        val _columnIndexOfSenderUsername: Int = getColumnIndexOrThrow(_stmt, "senderUsername")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfMessageType: Int = getColumnIndexOrThrow(_stmt, "messageType")
        val _columnIndexOfVoiceUrl: Int = getColumnIndexOrThrow(_stmt, "voiceUrl")
        val _columnIndexOfVoiceDuration: Int = getColumnIndexOrThrow(_stmt, "voiceDuration")
        val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "isRead")
        val _columnIndexOfIsEdited: Int = getColumnIndexOrThrow(_stmt, "isEdited")
        val _columnIndexOfIsSystem: Int = getColumnIndexOrThrow(_stmt, "isSystem")
        val _columnIndexOfReplyToId: Int = getColumnIndexOrThrow(_stmt, "replyToId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsPending: Int = getColumnIndexOrThrow(_stmt, "isPending")
        val _columnIndexOfIsFailed: Int = getColumnIndexOrThrow(_stmt, "isFailed")
        val _columnIndexOfLocalFilePath: Int = getColumnIndexOrThrow(_stmt, "localFilePath")
        val _result: MutableList<MessageEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MessageEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpChatKey: String
          _tmpChatKey = _stmt.getText(_columnIndexOfChatKey)
          val _tmpSenderId: Long
          _tmpSenderId = _stmt.getLong(_columnIndexOfSenderId)
          val _tmpSenderName: String?
          if (_stmt.isNull(_columnIndexOfSenderName)) {
            _tmpSenderName = null
          } else {
            _tmpSenderName = _stmt.getText(_columnIndexOfSenderName)
          }
          val _tmpSenderUsername: String?
          if (_stmt.isNull(_columnIndexOfSenderUsername)) {
            _tmpSenderUsername = null
          } else {
            _tmpSenderUsername = _stmt.getText(_columnIndexOfSenderUsername)
          }
          val _tmpBody: String?
          if (_stmt.isNull(_columnIndexOfBody)) {
            _tmpBody = null
          } else {
            _tmpBody = _stmt.getText(_columnIndexOfBody)
          }
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpMessageType: String
          _tmpMessageType = _stmt.getText(_columnIndexOfMessageType)
          val _tmpVoiceUrl: String?
          if (_stmt.isNull(_columnIndexOfVoiceUrl)) {
            _tmpVoiceUrl = null
          } else {
            _tmpVoiceUrl = _stmt.getText(_columnIndexOfVoiceUrl)
          }
          val _tmpVoiceDuration: Int?
          if (_stmt.isNull(_columnIndexOfVoiceDuration)) {
            _tmpVoiceDuration = null
          } else {
            _tmpVoiceDuration = _stmt.getLong(_columnIndexOfVoiceDuration).toInt()
          }
          val _tmpIsRead: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsRead).toInt()
          _tmpIsRead = _tmp != 0
          val _tmpIsEdited: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsEdited).toInt()
          _tmpIsEdited = _tmp_1 != 0
          val _tmpIsSystem: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsSystem).toInt()
          _tmpIsSystem = _tmp_2 != 0
          val _tmpReplyToId: Long?
          if (_stmt.isNull(_columnIndexOfReplyToId)) {
            _tmpReplyToId = null
          } else {
            _tmpReplyToId = _stmt.getLong(_columnIndexOfReplyToId)
          }
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpIsPending: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsPending).toInt()
          _tmpIsPending = _tmp_3 != 0
          val _tmpIsFailed: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsFailed).toInt()
          _tmpIsFailed = _tmp_4 != 0
          val _tmpLocalFilePath: String?
          if (_stmt.isNull(_columnIndexOfLocalFilePath)) {
            _tmpLocalFilePath = null
          } else {
            _tmpLocalFilePath = _stmt.getText(_columnIndexOfLocalFilePath)
          }
          _item = MessageEntity(_tmpId,_tmpChatKey,_tmpSenderId,_tmpSenderName,_tmpSenderUsername,_tmpBody,_tmpImageUrl,_tmpMessageType,_tmpVoiceUrl,_tmpVoiceDuration,_tmpIsRead,_tmpIsEdited,_tmpIsSystem,_tmpReplyToId,_tmpCreatedAt,_tmpIsPending,_tmpIsFailed,_tmpLocalFilePath)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the highest id stored for a chat, or null when the chat has no messages.
   */
  public override suspend fun getLatestMessageId(chatKey: String): Long? {
    // An aggregate with no GROUP BY always yields exactly one row. With no matching messages, MAX
    // returns NULL in that row rather than no row.
    val _sql: String = "SELECT MAX(id) FROM messages WHERE chatKey = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, chatKey)
        // Only column 0 exists in this result, so it is read by position instead of by name.
        val _result: Long?
        if (_stmt.step()) {
          // The NULL check is what turns an empty chat into a null result. Without it, `getLong`
          // would give 0, which could not be told apart from a real id 0.
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
        } else {
          // Kept for a result with no row at all, which this aggregate query does not produce, so
          // the method returns null either way.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every message across all chats that is still pending or has failed, oldest id first,
   * so rows are returned in id order, e.g. for resending.
   */
  public override suspend fun getPendingOutboxMessages(): List<MessageEntity> {
    // With no chat filter and no placeholders, this statement binds nothing and has no
    // `_argIndex`.
    val _sql: String = "SELECT * FROM messages WHERE isPending = 1 OR isFailed = 1 ORDER BY id ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Index lookup and row decoding match the other full-row queries; only the WHERE clause
        // and the sort order differ.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChatKey: Int = getColumnIndexOrThrow(_stmt, "chatKey")
        val _columnIndexOfSenderId: Int = getColumnIndexOrThrow(_stmt, "senderId")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "senderName")
        val _columnIndexOfSenderUsername: Int = getColumnIndexOrThrow(_stmt, "senderUsername")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfMessageType: Int = getColumnIndexOrThrow(_stmt, "messageType")
        val _columnIndexOfVoiceUrl: Int = getColumnIndexOrThrow(_stmt, "voiceUrl")
        val _columnIndexOfVoiceDuration: Int = getColumnIndexOrThrow(_stmt, "voiceDuration")
        val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "isRead")
        val _columnIndexOfIsEdited: Int = getColumnIndexOrThrow(_stmt, "isEdited")
        val _columnIndexOfIsSystem: Int = getColumnIndexOrThrow(_stmt, "isSystem")
        val _columnIndexOfReplyToId: Int = getColumnIndexOrThrow(_stmt, "replyToId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsPending: Int = getColumnIndexOrThrow(_stmt, "isPending")
        val _columnIndexOfIsFailed: Int = getColumnIndexOrThrow(_stmt, "isFailed")
        val _columnIndexOfLocalFilePath: Int = getColumnIndexOrThrow(_stmt, "localFilePath")
        // Returns an empty list when nothing is pending or failed.
        val _result: MutableList<MessageEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MessageEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpChatKey: String
          _tmpChatKey = _stmt.getText(_columnIndexOfChatKey)
          val _tmpSenderId: Long
          _tmpSenderId = _stmt.getLong(_columnIndexOfSenderId)
          val _tmpSenderName: String?
          if (_stmt.isNull(_columnIndexOfSenderName)) {
            _tmpSenderName = null
          } else {
            _tmpSenderName = _stmt.getText(_columnIndexOfSenderName)
          }
          val _tmpSenderUsername: String?
          if (_stmt.isNull(_columnIndexOfSenderUsername)) {
            _tmpSenderUsername = null
          } else {
            _tmpSenderUsername = _stmt.getText(_columnIndexOfSenderUsername)
          }
          val _tmpBody: String?
          if (_stmt.isNull(_columnIndexOfBody)) {
            _tmpBody = null
          } else {
            _tmpBody = _stmt.getText(_columnIndexOfBody)
          }
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpMessageType: String
          _tmpMessageType = _stmt.getText(_columnIndexOfMessageType)
          val _tmpVoiceUrl: String?
          if (_stmt.isNull(_columnIndexOfVoiceUrl)) {
            _tmpVoiceUrl = null
          } else {
            _tmpVoiceUrl = _stmt.getText(_columnIndexOfVoiceUrl)
          }
          val _tmpVoiceDuration: Int?
          if (_stmt.isNull(_columnIndexOfVoiceDuration)) {
            _tmpVoiceDuration = null
          } else {
            _tmpVoiceDuration = _stmt.getLong(_columnIndexOfVoiceDuration).toInt()
          }
          val _tmpIsRead: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsRead).toInt()
          _tmpIsRead = _tmp != 0
          val _tmpIsEdited: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsEdited).toInt()
          _tmpIsEdited = _tmp_1 != 0
          val _tmpIsSystem: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsSystem).toInt()
          _tmpIsSystem = _tmp_2 != 0
          val _tmpReplyToId: Long?
          if (_stmt.isNull(_columnIndexOfReplyToId)) {
            _tmpReplyToId = null
          } else {
            _tmpReplyToId = _stmt.getLong(_columnIndexOfReplyToId)
          }
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpIsPending: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsPending).toInt()
          _tmpIsPending = _tmp_3 != 0
          val _tmpIsFailed: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsFailed).toInt()
          _tmpIsFailed = _tmp_4 != 0
          val _tmpLocalFilePath: String?
          if (_stmt.isNull(_columnIndexOfLocalFilePath)) {
            _tmpLocalFilePath = null
          } else {
            _tmpLocalFilePath = _stmt.getText(_columnIndexOfLocalFilePath)
          }
          _item = MessageEntity(_tmpId,_tmpChatKey,_tmpSenderId,_tmpSenderName,_tmpSenderUsername,_tmpBody,_tmpImageUrl,_tmpMessageType,_tmpVoiceUrl,_tmpVoiceDuration,_tmpIsRead,_tmpIsEdited,_tmpIsSystem,_tmpReplyToId,_tmpCreatedAt,_tmpIsPending,_tmpIsFailed,_tmpLocalFilePath)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same outbox selection as `getPendingOutboxMessages`, limited to one chat and also ordered by
   * ascending id.
   */
  public override suspend fun getPendingOutboxMessagesForChat(chatKey: String): List<MessageEntity> {
    // The parentheses keep the chat filter applied to both flags. Without them, `chatKey = ? AND
    // isPending = 1 OR isFailed = 1` would also return failed messages from every other chat.
    val _sql: String = "SELECT * FROM messages WHERE chatKey = ? AND (isPending = 1 OR isFailed = 1) ORDER BY id ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, chatKey)
        // The lookups run after binding `chatKey`, as in the other single-parameter reads.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChatKey: Int = getColumnIndexOrThrow(_stmt, "chatKey")
        val _columnIndexOfSenderId: Int = getColumnIndexOrThrow(_stmt, "senderId")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "senderName")
        val _columnIndexOfSenderUsername: Int = getColumnIndexOrThrow(_stmt, "senderUsername")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfMessageType: Int = getColumnIndexOrThrow(_stmt, "messageType")
        val _columnIndexOfVoiceUrl: Int = getColumnIndexOrThrow(_stmt, "voiceUrl")
        val _columnIndexOfVoiceDuration: Int = getColumnIndexOrThrow(_stmt, "voiceDuration")
        val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "isRead")
        val _columnIndexOfIsEdited: Int = getColumnIndexOrThrow(_stmt, "isEdited")
        val _columnIndexOfIsSystem: Int = getColumnIndexOrThrow(_stmt, "isSystem")
        val _columnIndexOfReplyToId: Int = getColumnIndexOrThrow(_stmt, "replyToId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsPending: Int = getColumnIndexOrThrow(_stmt, "isPending")
        val _columnIndexOfIsFailed: Int = getColumnIndexOrThrow(_stmt, "isFailed")
        val _columnIndexOfLocalFilePath: Int = getColumnIndexOrThrow(_stmt, "localFilePath")
        // Empty when this chat has no pending or failed messages.
        val _result: MutableList<MessageEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MessageEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpChatKey: String
          _tmpChatKey = _stmt.getText(_columnIndexOfChatKey)
          val _tmpSenderId: Long
          _tmpSenderId = _stmt.getLong(_columnIndexOfSenderId)
          val _tmpSenderName: String?
          if (_stmt.isNull(_columnIndexOfSenderName)) {
            _tmpSenderName = null
          } else {
            _tmpSenderName = _stmt.getText(_columnIndexOfSenderName)
          }
          val _tmpSenderUsername: String?
          if (_stmt.isNull(_columnIndexOfSenderUsername)) {
            _tmpSenderUsername = null
          } else {
            _tmpSenderUsername = _stmt.getText(_columnIndexOfSenderUsername)
          }
          val _tmpBody: String?
          if (_stmt.isNull(_columnIndexOfBody)) {
            _tmpBody = null
          } else {
            _tmpBody = _stmt.getText(_columnIndexOfBody)
          }
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpMessageType: String
          _tmpMessageType = _stmt.getText(_columnIndexOfMessageType)
          val _tmpVoiceUrl: String?
          if (_stmt.isNull(_columnIndexOfVoiceUrl)) {
            _tmpVoiceUrl = null
          } else {
            _tmpVoiceUrl = _stmt.getText(_columnIndexOfVoiceUrl)
          }
          val _tmpVoiceDuration: Int?
          if (_stmt.isNull(_columnIndexOfVoiceDuration)) {
            _tmpVoiceDuration = null
          } else {
            _tmpVoiceDuration = _stmt.getLong(_columnIndexOfVoiceDuration).toInt()
          }
          val _tmpIsRead: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsRead).toInt()
          _tmpIsRead = _tmp != 0
          val _tmpIsEdited: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsEdited).toInt()
          _tmpIsEdited = _tmp_1 != 0
          val _tmpIsSystem: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsSystem).toInt()
          _tmpIsSystem = _tmp_2 != 0
          val _tmpReplyToId: Long?
          if (_stmt.isNull(_columnIndexOfReplyToId)) {
            _tmpReplyToId = null
          } else {
            _tmpReplyToId = _stmt.getLong(_columnIndexOfReplyToId)
          }
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpIsPending: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsPending).toInt()
          _tmpIsPending = _tmp_3 != 0
          val _tmpIsFailed: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsFailed).toInt()
          _tmpIsFailed = _tmp_4 != 0
          val _tmpLocalFilePath: String?
          if (_stmt.isNull(_columnIndexOfLocalFilePath)) {
            _tmpLocalFilePath = null
          } else {
            _tmpLocalFilePath = _stmt.getText(_columnIndexOfLocalFilePath)
          }
          _item = MessageEntity(_tmpId,_tmpChatKey,_tmpSenderId,_tmpSenderName,_tmpSenderUsername,_tmpBody,_tmpImageUrl,_tmpMessageType,_tmpVoiceUrl,_tmpVoiceDuration,_tmpIsRead,_tmpIsEdited,_tmpIsSystem,_tmpReplyToId,_tmpCreatedAt,_tmpIsPending,_tmpIsFailed,_tmpLocalFilePath)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the number of pending or failed messages across all chats, and emits again after each
   * write to `messages`, even one that leaves the count unchanged.
   */
  public override fun observePendingOutboxCount(): Flow<Int> {
    // The WHERE clause matches `getPendingOutboxMessages`, so the count equals that list's size at
    // the moment each query runs.
    val _sql: String = "SELECT COUNT(*) FROM messages WHERE isPending = 1 OR isFailed = 1"
    return createFlow(__db, false, arrayOf("messages")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT with no GROUP BY always yields one row, so this branch is the path taken in
        // practice.
        if (_stmt.step()) {
          val _tmp: Int
          // The 64-bit count is narrowed with `toInt()`, so any count in `Int` range is returned
          // unchanged.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          // Fallback for a missing row; a zero count from the query itself also arrives through
          // the branch above.
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one message by id across all chats and returns null if no row has that id.
   */
  public override suspend fun getMessageById(messageId: Long): MessageEntity? {
    // LIMIT 1 stops after the first match, so the method never builds more than one entity.
    val _sql: String = "SELECT * FROM messages WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, messageId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChatKey: Int = getColumnIndexOrThrow(_stmt, "chatKey")
        val _columnIndexOfSenderId: Int = getColumnIndexOrThrow(_stmt, "senderId")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "senderName")
        val _columnIndexOfSenderUsername: Int = getColumnIndexOrThrow(_stmt, "senderUsername")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfMessageType: Int = getColumnIndexOrThrow(_stmt, "messageType")
        val _columnIndexOfVoiceUrl: Int = getColumnIndexOrThrow(_stmt, "voiceUrl")
        val _columnIndexOfVoiceDuration: Int = getColumnIndexOrThrow(_stmt, "voiceDuration")
        val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "isRead")
        val _columnIndexOfIsEdited: Int = getColumnIndexOrThrow(_stmt, "isEdited")
        val _columnIndexOfIsSystem: Int = getColumnIndexOrThrow(_stmt, "isSystem")
        val _columnIndexOfReplyToId: Int = getColumnIndexOrThrow(_stmt, "replyToId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsPending: Int = getColumnIndexOrThrow(_stmt, "isPending")
        val _columnIndexOfIsFailed: Int = getColumnIndexOrThrow(_stmt, "isFailed")
        val _columnIndexOfLocalFilePath: Int = getColumnIndexOrThrow(_stmt, "localFilePath")
        // A single nullable result instead of a list; the branch below decides between a decoded
        // row and null.
        val _result: MessageEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpChatKey: String
          _tmpChatKey = _stmt.getText(_columnIndexOfChatKey)
          val _tmpSenderId: Long
          _tmpSenderId = _stmt.getLong(_columnIndexOfSenderId)
          val _tmpSenderName: String?
          if (_stmt.isNull(_columnIndexOfSenderName)) {
            _tmpSenderName = null
          } else {
            _tmpSenderName = _stmt.getText(_columnIndexOfSenderName)
          }
          val _tmpSenderUsername: String?
          if (_stmt.isNull(_columnIndexOfSenderUsername)) {
            _tmpSenderUsername = null
          } else {
            _tmpSenderUsername = _stmt.getText(_columnIndexOfSenderUsername)
          }
          val _tmpBody: String?
          if (_stmt.isNull(_columnIndexOfBody)) {
            _tmpBody = null
          } else {
            _tmpBody = _stmt.getText(_columnIndexOfBody)
          }
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpMessageType: String
          _tmpMessageType = _stmt.getText(_columnIndexOfMessageType)
          val _tmpVoiceUrl: String?
          if (_stmt.isNull(_columnIndexOfVoiceUrl)) {
            _tmpVoiceUrl = null
          } else {
            _tmpVoiceUrl = _stmt.getText(_columnIndexOfVoiceUrl)
          }
          val _tmpVoiceDuration: Int?
          if (_stmt.isNull(_columnIndexOfVoiceDuration)) {
            _tmpVoiceDuration = null
          } else {
            _tmpVoiceDuration = _stmt.getLong(_columnIndexOfVoiceDuration).toInt()
          }
          val _tmpIsRead: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsRead).toInt()
          _tmpIsRead = _tmp != 0
          val _tmpIsEdited: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsEdited).toInt()
          _tmpIsEdited = _tmp_1 != 0
          val _tmpIsSystem: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsSystem).toInt()
          _tmpIsSystem = _tmp_2 != 0
          val _tmpReplyToId: Long?
          if (_stmt.isNull(_columnIndexOfReplyToId)) {
            _tmpReplyToId = null
          } else {
            _tmpReplyToId = _stmt.getLong(_columnIndexOfReplyToId)
          }
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpIsPending: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsPending).toInt()
          _tmpIsPending = _tmp_3 != 0
          val _tmpIsFailed: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsFailed).toInt()
          _tmpIsFailed = _tmp_4 != 0
          val _tmpLocalFilePath: String?
          if (_stmt.isNull(_columnIndexOfLocalFilePath)) {
            _tmpLocalFilePath = null
          } else {
            _tmpLocalFilePath = _stmt.getText(_columnIndexOfLocalFilePath)
          }
          // Decoded with the same column handling and constructor order as the list queries.
          _result = MessageEntity(_tmpId,_tmpChatKey,_tmpSenderId,_tmpSenderName,_tmpSenderUsername,_tmpBody,_tmpImageUrl,_tmpMessageType,_tmpVoiceUrl,_tmpVoiceDuration,_tmpIsRead,_tmpIsEdited,_tmpIsSystem,_tmpReplyToId,_tmpCreatedAt,_tmpIsPending,_tmpIsFailed,_tmpLocalFilePath)
        } else {
          // No row for the id, so the method returns null rather than throwing.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Overwrites both outbox flags of one message in a write transaction, then triggers re-runs of
   * every `messages` observer, including `observePendingOutboxCount`.
   */
  public override suspend fun updatePendingStatus(
    messageId: Long,
    isPending: Boolean,
    isFailed: Boolean,
  ) {
    // Both flags are always set together, so callers must pass the full intended state. For
    // example, (false, false) takes a message out of every outbox query.
    val _sql: String = "UPDATE messages SET isPending = ?, isFailed = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // Booleans are bound as 1 or 0 so that the `= 1` filters in the outbox queries match them.
        val _tmp: Int = if (isPending) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        val _tmp_1: Int = if (isFailed) 1 else 0
        _stmt.bindLong(_argIndex, _tmp_1.toLong())
        _argIndex = 3
        // The id goes last because it fills the WHERE placeholder, which is third in the SQL text.
        _stmt.bindLong(_argIndex, messageId)
        // One `step()` runs the UPDATE. An id that matches no row changes nothing and raises no
        // error, and the method gives no sign of it.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Replaces the text of one message and marks it edited in the same statement, inside a write
   * transaction.
   */
  public override suspend fun updateMessageBody(messageId: Long, newBody: String) {
    // `isEdited` is forced to 1 on every call, even when `newBody` equals the current body. An
    // unknown id updates nothing and raises no error.
    val _sql: String = "UPDATE messages SET body = ?, isEdited = 1 WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // `newBody` is non-null, so this method can never set `body` to NULL even though the
        // column allows it.
        _stmt.bindText(_argIndex, newBody)
        _argIndex = 2
        _stmt.bindLong(_argIndex, messageId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes at most one message by id in a write transaction; an unknown id deletes nothing and
   * raises no error.
   */
  public override suspend fun deleteMessageById(messageId: Long) {
    val _sql: String = "DELETE FROM messages WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, messageId)
        // Rows whose `replyToId` points at the deleted id are left untouched by this statement.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every message of one chat, including pending and failed ones, so they also leave the
   * outbox queries.
   */
  public override suspend fun deleteMessagesForChat(chatKey: String) {
    val _sql: String = "DELETE FROM messages WHERE chatKey = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, chatKey)
        // Open flows for any chat re-run after this commit, because invalidation is tracked per
        // table, not per chat.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row in `messages` across all chats in one write transaction. Open flows then
   * emit empty lists and a count of 0.
   */
  public override suspend fun clearAll() {
    val _sql: String = "DELETE FROM messages"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Companion used to report which type converters this DAO needs.
   */
  public companion object {
    /**
     * Empty because every column maps directly to text, integer or NULL through the binds and
     * reads above, with no custom conversion.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
