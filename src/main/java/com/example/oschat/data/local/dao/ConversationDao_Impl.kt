/*
 * Maps rows of the conversations table to and from ConversationEntity objects through Room's
 * SQLite driver API. Writes go through one shared insert adapter or a short UPDATE/DELETE
 * statement, each run inside a write transaction. Reads prepare a SELECT, look up column positions
 * by name, then step through the rows and build one entity per row. The flow-returning query
 * re-runs whenever the conversations table changes, so writes from the other methods reach its
 * collectors. Every statement is closed in a finally block, so a failed bind or read does not leak
 * it.
 */
package com.example.oschat.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.oschat.data.local.entity.ConversationEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Implements ConversationDao against a single RoomDatabase. All SQL, parameter binding and column
 * reading for the conversations table lives here, so the column list must stay in step with
 * ConversationEntity's constructor order.
 */
@Suppress(names = ["DEPRECATION"])
public class ConversationDao_Impl(
  __db: RoomDatabase,
) : ConversationDao {
  /**
   * The database every method runs against; performSuspending and createFlow take connections from
   * it rather than holding one here.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and shared by both insert methods, so the INSERT text and the binding logic
   * are defined in one place.
   */
  private val __insertAdapterOfConversationEntity: EntityInsertAdapter<ConversationEntity>
  init {
    this.__db = __db
    // Inserts replace any existing row with the same id.
    this.__insertAdapterOfConversationEntity = object : EntityInsertAdapter<ConversationEntity>() {
      // The eighteen column names and the eighteen placeholders correspond by position:
      // placeholder n receives the value bound at index n in bind, so adding or reordering a
      // column means editing both together.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `conversations` (`id`,`chatType`,`chatId`,`otherUserId`,`username`,`name`,`avatar`,`lastMessage`,`lastMessageType`,`lastTime`,`lastTimeMillis`,`unreadCount`,`isOnline`,`isPinned`,`draftText`,`customWallpaper`,`memberCount`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override
          // SQLite parameter indices start at 1, and each index here must match its column's
          // position in createQuery. Because the insert replaces the whole row, every field of the
          // entity is written, including draftText and customWallpaper. For example, inserting an
          // entity whose draftText is null stores NULL even if the row held a draft before.
          fun bind(statement: SQLiteStatement, entity: ConversationEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.chatType)
        statement.bindLong(3, entity.chatId)
        // Nullable fields are copied to a local before the null check so the smart cast to Long
        // holds. A null value is bound as SQL NULL rather than as 0 or an empty string.
        val _tmpOtherUserId: Long? = entity.otherUserId
        if (_tmpOtherUserId == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpOtherUserId)
        }
        val _tmpUsername: String? = entity.username
        if (_tmpUsername == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpUsername)
        }
        // Name is non-null in the entity, so it is bound directly with no NULL branch.
        statement.bindText(6, entity.name)
        val _tmpAvatar: String? = entity.avatar
        if (_tmpAvatar == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpAvatar)
        }
        val _tmpLastMessage: String? = entity.lastMessage
        if (_tmpLastMessage == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpLastMessage)
        }
        val _tmpLastMessageType: String? = entity.lastMessageType
        if (_tmpLastMessageType == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpLastMessageType)
        }
        val _tmpLastTime: String? = entity.lastTime
        if (_tmpLastTime == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpLastTime)
        }
        statement.bindLong(11, entity.lastTimeMillis)
        // The Int count is widened to Long because the statement binds integers only as 64-bit
        // values.
        statement.bindLong(12, entity.unreadCount.toLong())
        // Booleans are stored as integers: true becomes 1 and false becomes 0. The read side turns
        // them back with a non-zero test.
        val _tmp: Int = if (entity.isOnline) 1 else 0
        statement.bindLong(13, _tmp.toLong())
        val _tmp_1: Int = if (entity.isPinned) 1 else 0
        statement.bindLong(14, _tmp_1.toLong())
        val _tmpDraftText: String? = entity.draftText
        if (_tmpDraftText == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpDraftText)
        }
        val _tmpCustomWallpaper: String? = entity.customWallpaper
        if (_tmpCustomWallpaper == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpCustomWallpaper)
        }
        // A null member count is stored as NULL, which the read side keeps distinct from a stored
        // 0.
        val _tmpMemberCount: Int? = entity.memberCount
        if (_tmpMemberCount == null) {
          statement.bindNull(17)
        } else {
          statement.bindLong(17, _tmpMemberCount.toLong())
        }
        // Index 18 is the last placeholder. A count mismatch with createQuery would leave a
        // parameter unbound or out of range.
        statement.bindLong(18, entity.updatedAt)
      }
    }
  }

  /**
   * Runs as a non-read-only call inside a transaction, so all entities in the list are written
   * together. If one insert fails, the whole batch is rolled back. An empty list writes nothing.
   */
  public override suspend fun insertConversations(conversations: List<ConversationEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfConversationEntity.insert(_connection, conversations)
  }

  /**
   * Same path as the list insert, for a single entity. An existing row with the same id is
   * replaced in full.
   */
  public override suspend fun insertConversation(conversation: ConversationEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfConversationEntity.insert(_connection, conversation)
  }

  /**
   * Returns a Flow that emits the full list first and then emits again after each change to the
   * table. Collectors always get a complete, freshly read list, never a diff.
   */
  public override fun getAllConversations(): Flow<List<ConversationEntity>> {
    // Pinned rows come first because 1 sorts above 0 in DESC order. Within each group the newest
    // lastTimeMillis comes first, and updatedAt breaks ties. Example: A is pinned with
    // lastTimeMillis 100 and B is unpinned with 500, so A is listed first. Two unpinned rows that
    // both have 500 are ordered by the larger updatedAt.
    val _sql: String =
        "SELECT * FROM conversations ORDER BY isPinned DESC, lastTimeMillis DESC, updatedAt DESC"
    // The table-name array tells Room which table's invalidations re-run this block. The false
    // argument means the query is not wrapped in a transaction.
    return createFlow(__db, false, arrayOf("conversations")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // With SELECT *, column positions depend on the table's layout, so each index is resolved
        // by name. A missing column throws instead of reading the wrong value.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChatType: Int = getColumnIndexOrThrow(_stmt, "chatType")
        val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
        val _columnIndexOfOtherUserId: Int = getColumnIndexOrThrow(_stmt, "otherUserId")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAvatar: Int = getColumnIndexOrThrow(_stmt, "avatar")
        val _columnIndexOfLastMessage: Int = getColumnIndexOrThrow(_stmt, "lastMessage")
        val _columnIndexOfLastMessageType: Int = getColumnIndexOrThrow(_stmt, "lastMessageType")
        val _columnIndexOfLastTime: Int = getColumnIndexOrThrow(_stmt, "lastTime")
        val _columnIndexOfLastTimeMillis: Int = getColumnIndexOrThrow(_stmt, "lastTimeMillis")
        val _columnIndexOfUnreadCount: Int = getColumnIndexOrThrow(_stmt, "unreadCount")
        val _columnIndexOfIsOnline: Int = getColumnIndexOrThrow(_stmt, "isOnline")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfDraftText: Int = getColumnIndexOrThrow(_stmt, "draftText")
        val _columnIndexOfCustomWallpaper: Int = getColumnIndexOrThrow(_stmt, "customWallpaper")
        val _columnIndexOfMemberCount: Int = getColumnIndexOrThrow(_stmt, "memberCount")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // A new list is built per emission. An empty table yields an empty list, not null.
        val _result: MutableList<ConversationEntity> = mutableListOf()
        // step returns true while a row is available and false after the last one, so the loop
        // reads each row exactly once.
        while (_stmt.step()) {
          val _item: ConversationEntity
          val _tmpId: String
          // Columns that are non-null in the entity are read without an isNull check.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpChatType: String
          _tmpChatType = _stmt.getText(_columnIndexOfChatType)
          val _tmpChatId: Long
          _tmpChatId = _stmt.getLong(_columnIndexOfChatId)
          // isNull is checked first because getLong on a NULL column returns 0, which would turn a
          // missing value into a real-looking 0.
          val _tmpOtherUserId: Long?
          if (_stmt.isNull(_columnIndexOfOtherUserId)) {
            _tmpOtherUserId = null
          } else {
            _tmpOtherUserId = _stmt.getLong(_columnIndexOfOtherUserId)
          }
          val _tmpUsername: String?
          if (_stmt.isNull(_columnIndexOfUsername)) {
            _tmpUsername = null
          } else {
            _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAvatar: String?
          if (_stmt.isNull(_columnIndexOfAvatar)) {
            _tmpAvatar = null
          } else {
            _tmpAvatar = _stmt.getText(_columnIndexOfAvatar)
          }
          val _tmpLastMessage: String?
          if (_stmt.isNull(_columnIndexOfLastMessage)) {
            _tmpLastMessage = null
          } else {
            _tmpLastMessage = _stmt.getText(_columnIndexOfLastMessage)
          }
          val _tmpLastMessageType: String?
          if (_stmt.isNull(_columnIndexOfLastMessageType)) {
            _tmpLastMessageType = null
          } else {
            _tmpLastMessageType = _stmt.getText(_columnIndexOfLastMessageType)
          }
          val _tmpLastTime: String?
          if (_stmt.isNull(_columnIndexOfLastTime)) {
            _tmpLastTime = null
          } else {
            _tmpLastTime = _stmt.getText(_columnIndexOfLastTime)
          }
          val _tmpLastTimeMillis: Long
          _tmpLastTimeMillis = _stmt.getLong(_columnIndexOfLastTimeMillis)
          val _tmpUnreadCount: Int
          // The stored 64-bit value is narrowed to Int, so a value outside Int range would wrap.
          _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
          val _tmpIsOnline: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsOnline).toInt()
          // Any non-zero value reads as true, so a stored 2 would also mean online.
          _tmpIsOnline = _tmp != 0
          val _tmpIsPinned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_1 != 0
          val _tmpDraftText: String?
          if (_stmt.isNull(_columnIndexOfDraftText)) {
            _tmpDraftText = null
          } else {
            _tmpDraftText = _stmt.getText(_columnIndexOfDraftText)
          }
          val _tmpCustomWallpaper: String?
          if (_stmt.isNull(_columnIndexOfCustomWallpaper)) {
            _tmpCustomWallpaper = null
          } else {
            _tmpCustomWallpaper = _stmt.getText(_columnIndexOfCustomWallpaper)
          }
          val _tmpMemberCount: Int?
          if (_stmt.isNull(_columnIndexOfMemberCount)) {
            _tmpMemberCount = null
          } else {
            // Keeps NULL as null and a stored 0 as 0, mirroring how bind wrote them.
            _tmpMemberCount = _stmt.getLong(_columnIndexOfMemberCount).toInt()
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // Arguments are passed by position, so their order must match ConversationEntity's
          // primary constructor exactly.
          _item =
              ConversationEntity(_tmpId,_tmpChatType,_tmpChatId,_tmpOtherUserId,_tmpUsername,_tmpName,_tmpAvatar,_tmpLastMessage,_tmpLastMessageType,_tmpLastTime,_tmpLastTimeMillis,_tmpUnreadCount,_tmpIsOnline,_tmpIsPinned,_tmpDraftText,_tmpCustomWallpaper,_tmpMemberCount,_tmpUpdatedAt)
          _result.add(_item)
        }
        // The list is the block's result and becomes the flow's emitted value.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A one-shot read: read-only and outside a transaction. Returns null when no row has the given
   * id.
   */
  public override suspend fun getConversationById(id: String): ConversationEntity? {
    val _sql: String = "SELECT * FROM conversations WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The single placeholder is at index 1.
      var _argIndex: Int = 1
      try {
        // The id is bound before the column lookups. Lookups only inspect the result shape, so
        // they do not depend on the binding.
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChatType: Int = getColumnIndexOrThrow(_stmt, "chatType")
        val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
        val _columnIndexOfOtherUserId: Int = getColumnIndexOrThrow(_stmt, "otherUserId")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAvatar: Int = getColumnIndexOrThrow(_stmt, "avatar")
        val _columnIndexOfLastMessage: Int = getColumnIndexOrThrow(_stmt, "lastMessage")
        val _columnIndexOfLastMessageType: Int = getColumnIndexOrThrow(_stmt, "lastMessageType")
        val _columnIndexOfLastTime: Int = getColumnIndexOrThrow(_stmt, "lastTime")
        val _columnIndexOfLastTimeMillis: Int = getColumnIndexOrThrow(_stmt, "lastTimeMillis")
        val _columnIndexOfUnreadCount: Int = getColumnIndexOrThrow(_stmt, "unreadCount")
        val _columnIndexOfIsOnline: Int = getColumnIndexOrThrow(_stmt, "isOnline")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfDraftText: Int = getColumnIndexOrThrow(_stmt, "draftText")
        val _columnIndexOfCustomWallpaper: Int = getColumnIndexOrThrow(_stmt, "customWallpaper")
        val _columnIndexOfMemberCount: Int = getColumnIndexOrThrow(_stmt, "memberCount")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: ConversationEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpChatType: String
          _tmpChatType = _stmt.getText(_columnIndexOfChatType)
          val _tmpChatId: Long
          _tmpChatId = _stmt.getLong(_columnIndexOfChatId)
          val _tmpOtherUserId: Long?
          if (_stmt.isNull(_columnIndexOfOtherUserId)) {
            _tmpOtherUserId = null
          } else {
            _tmpOtherUserId = _stmt.getLong(_columnIndexOfOtherUserId)
          }
          val _tmpUsername: String?
          if (_stmt.isNull(_columnIndexOfUsername)) {
            _tmpUsername = null
          } else {
            _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAvatar: String?
          if (_stmt.isNull(_columnIndexOfAvatar)) {
            _tmpAvatar = null
          } else {
            _tmpAvatar = _stmt.getText(_columnIndexOfAvatar)
          }
          val _tmpLastMessage: String?
          if (_stmt.isNull(_columnIndexOfLastMessage)) {
            _tmpLastMessage = null
          } else {
            _tmpLastMessage = _stmt.getText(_columnIndexOfLastMessage)
          }
          val _tmpLastMessageType: String?
          if (_stmt.isNull(_columnIndexOfLastMessageType)) {
            _tmpLastMessageType = null
          } else {
            _tmpLastMessageType = _stmt.getText(_columnIndexOfLastMessageType)
          }
          val _tmpLastTime: String?
          if (_stmt.isNull(_columnIndexOfLastTime)) {
            _tmpLastTime = null
          } else {
            _tmpLastTime = _stmt.getText(_columnIndexOfLastTime)
          }
          val _tmpLastTimeMillis: Long
          _tmpLastTimeMillis = _stmt.getLong(_columnIndexOfLastTimeMillis)
          val _tmpUnreadCount: Int
          // Narrowed to Int as in the flow query.
          _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
          val _tmpIsOnline: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsOnline).toInt()
          _tmpIsOnline = _tmp != 0
          val _tmpIsPinned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_1 != 0
          val _tmpDraftText: String?
          if (_stmt.isNull(_columnIndexOfDraftText)) {
            _tmpDraftText = null
          } else {
            _tmpDraftText = _stmt.getText(_columnIndexOfDraftText)
          }
          val _tmpCustomWallpaper: String?
          if (_stmt.isNull(_columnIndexOfCustomWallpaper)) {
            _tmpCustomWallpaper = null
          } else {
            _tmpCustomWallpaper = _stmt.getText(_columnIndexOfCustomWallpaper)
          }
          val _tmpMemberCount: Int?
          if (_stmt.isNull(_columnIndexOfMemberCount)) {
            _tmpMemberCount = null
          } else {
            _tmpMemberCount = _stmt.getLong(_columnIndexOfMemberCount).toInt()
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result =
              ConversationEntity(_tmpId,_tmpChatType,_tmpChatId,_tmpOtherUserId,_tmpUsername,_tmpName,_tmpAvatar,_tmpLastMessage,_tmpLastMessageType,_tmpLastTime,_tmpLastTimeMillis,_tmpUnreadCount,_tmpIsOnline,_tmpIsPinned,_tmpDraftText,_tmpCustomWallpaper,_tmpMemberCount,_tmpUpdatedAt)
        } else {
          // No matching row, so the method returns null instead of throwing.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot snapshot of every row with no ORDER BY, so callers must not rely on the list's order.
   * Unlike getAllConversations it does not observe later changes.
   */
  public override suspend fun getAllConversationsList(): List<ConversationEntity> {
    val _sql: String = "SELECT * FROM conversations"
    // Read-only and outside a transaction, matching getConversationById.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChatType: Int = getColumnIndexOrThrow(_stmt, "chatType")
        val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
        val _columnIndexOfOtherUserId: Int = getColumnIndexOrThrow(_stmt, "otherUserId")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAvatar: Int = getColumnIndexOrThrow(_stmt, "avatar")
        val _columnIndexOfLastMessage: Int = getColumnIndexOrThrow(_stmt, "lastMessage")
        val _columnIndexOfLastMessageType: Int = getColumnIndexOrThrow(_stmt, "lastMessageType")
        val _columnIndexOfLastTime: Int = getColumnIndexOrThrow(_stmt, "lastTime")
        val _columnIndexOfLastTimeMillis: Int = getColumnIndexOrThrow(_stmt, "lastTimeMillis")
        val _columnIndexOfUnreadCount: Int = getColumnIndexOrThrow(_stmt, "unreadCount")
        val _columnIndexOfIsOnline: Int = getColumnIndexOrThrow(_stmt, "isOnline")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfDraftText: Int = getColumnIndexOrThrow(_stmt, "draftText")
        val _columnIndexOfCustomWallpaper: Int = getColumnIndexOrThrow(_stmt, "customWallpaper")
        val _columnIndexOfMemberCount: Int = getColumnIndexOrThrow(_stmt, "memberCount")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // An empty table yields an empty list.
        val _result: MutableList<ConversationEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ConversationEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpChatType: String
          _tmpChatType = _stmt.getText(_columnIndexOfChatType)
          val _tmpChatId: Long
          _tmpChatId = _stmt.getLong(_columnIndexOfChatId)
          val _tmpOtherUserId: Long?
          if (_stmt.isNull(_columnIndexOfOtherUserId)) {
            _tmpOtherUserId = null
          } else {
            _tmpOtherUserId = _stmt.getLong(_columnIndexOfOtherUserId)
          }
          val _tmpUsername: String?
          if (_stmt.isNull(_columnIndexOfUsername)) {
            _tmpUsername = null
          } else {
            _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAvatar: String?
          if (_stmt.isNull(_columnIndexOfAvatar)) {
            _tmpAvatar = null
          } else {
            _tmpAvatar = _stmt.getText(_columnIndexOfAvatar)
          }
          val _tmpLastMessage: String?
          if (_stmt.isNull(_columnIndexOfLastMessage)) {
            _tmpLastMessage = null
          } else {
            _tmpLastMessage = _stmt.getText(_columnIndexOfLastMessage)
          }
          val _tmpLastMessageType: String?
          if (_stmt.isNull(_columnIndexOfLastMessageType)) {
            _tmpLastMessageType = null
          } else {
            _tmpLastMessageType = _stmt.getText(_columnIndexOfLastMessageType)
          }
          val _tmpLastTime: String?
          if (_stmt.isNull(_columnIndexOfLastTime)) {
            _tmpLastTime = null
          } else {
            _tmpLastTime = _stmt.getText(_columnIndexOfLastTime)
          }
          val _tmpLastTimeMillis: Long
          _tmpLastTimeMillis = _stmt.getLong(_columnIndexOfLastTimeMillis)
          val _tmpUnreadCount: Int
          _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
          val _tmpIsOnline: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsOnline).toInt()
          _tmpIsOnline = _tmp != 0
          val _tmpIsPinned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_1 != 0
          val _tmpDraftText: String?
          if (_stmt.isNull(_columnIndexOfDraftText)) {
            _tmpDraftText = null
          } else {
            _tmpDraftText = _stmt.getText(_columnIndexOfDraftText)
          }
          val _tmpCustomWallpaper: String?
          if (_stmt.isNull(_columnIndexOfCustomWallpaper)) {
            _tmpCustomWallpaper = null
          } else {
            _tmpCustomWallpaper = _stmt.getText(_columnIndexOfCustomWallpaper)
          }
          val _tmpMemberCount: Int?
          if (_stmt.isNull(_columnIndexOfMemberCount)) {
            _tmpMemberCount = null
          } else {
            _tmpMemberCount = _stmt.getLong(_columnIndexOfMemberCount).toInt()
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              ConversationEntity(_tmpId,_tmpChatType,_tmpChatId,_tmpOtherUserId,_tmpUsername,_tmpName,_tmpAvatar,_tmpLastMessage,_tmpLastMessageType,_tmpLastTime,_tmpLastTimeMillis,_tmpUnreadCount,_tmpIsOnline,_tmpIsPinned,_tmpDraftText,_tmpCustomWallpaper,_tmpMemberCount,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Stores the pin flag as 1 or 0. An id with no row changes nothing and raises no error. A change
   * moves the row within getAllConversations' ordering and triggers a new emission from that flow.
   */
  public override suspend fun updatePinStatus(id: String, isPinned: Boolean): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE conversations SET isPinned = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    // Converted before the try so the bind below only deals with a Long.
    val _tmp: Int = if (isPinned) 1 else 0
    try {
      _stmt.bindLong(_argIndex, _tmp.toLong())
      // The index is advanced to the WHERE placeholder. Binding order follows the placeholder
      // order in the SQL.
      _argIndex = 2
      _stmt.bindText(_argIndex, id)
      // One step runs the UPDATE. It returns no rows, so the result of step is ignored.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * A null draft binds NULL and clears any stored draft. Only draftText changes; other columns are
   * left as they are.
   */
  public override suspend fun updateDraft(id: String, draftText: String?): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE conversations SET draftText = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      // The null branch is needed because bindText takes a non-null String.
      if (draftText == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, draftText)
      }
      _argIndex = 2
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Same shape as updateDraft: a null wallpaper stores NULL, and an unknown id updates no row.
   */
  public override suspend fun updateWallpaper(id: String, wallpaper: String?): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE conversations SET customWallpaper = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      if (wallpaper == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, wallpaper)
      }
      _argIndex = 2
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Takes a non-null Int, so this path always stores a number. NULL can only be written through
   * the insert methods.
   */
  public override suspend fun updateMemberCount(id: String, memberCount: Int): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE conversations SET memberCount = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      _stmt.bindLong(_argIndex, memberCount.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes at most the rows whose id matches. An unknown id is a no-op, and getAllConversations
   * re-emits after a real deletion.
   */
  public override suspend fun deleteConversationById(id: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM conversations WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes every row inside a write transaction. An active getAllConversations flow then emits an
   * empty list.
   */
  public override suspend fun clearAll(): Unit = performSuspending(__db, false, true) { _connection
      ->
    val _sql: String = "DELETE FROM conversations"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * No column needs a type converter, since every entity field maps to TEXT, INTEGER or NULL
   * through the bind and read code above.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
