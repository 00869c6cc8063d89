/*
 * Implements AppDatabase for Room. It supplies the SQL that creates and drops the conversations
 * and messages tables, checks an existing file's tables against the expected columns and indices,
 * and builds each DAO on first use. Room calls createOpenDelegate when opening the file:
 * createAllTables builds a fresh file, onValidateSchema compares shapes, and onOpen starts change
 * tracking for both tables. No automatic migrations or migration specs are declared, so a version
 * change relies on the destructive fallback set in AppDatabase.
 */
package com.example.oschat.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

import com.example.oschat.data.local.dao.ConversationDao
import com.example.oschat.data.local.dao.ConversationDao_Impl
import com.example.oschat.data.local.dao.MessageDao
import com.example.oschat.data.local.dao.MessageDao_Impl

import kotlin.reflect.KClass

class AppDatabase_Impl : AppDatabase() {
  /**
   * Created on the first call to conversationDao and reused afterwards. Lazy's default mode
   * synchronizes creation, so concurrent callers share one instance.
   */
  private val _conversationDao: Lazy<ConversationDao> = lazy {
    ConversationDao_Impl(this)
  }

  /**
   * The message DAO uses the same one-time creation.
   */
  private val _messageDao: Lazy<MessageDao> = lazy {
    MessageDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument is the schema version and must equal the version 3 in AppDatabase's
    // annotation. The first string is the identity hash that createAllTables stores in
    // room_master_table, and Room compares the two to detect a schema that changed without a
    // version bump.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(3,
        "e76e90de4fded36cb9b952cb0a39f9e0", "82ca3b4392952851a358dbae5a6f96fe") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Column names, types, nullability and the primary key here must agree with the
        // conversations map in onValidateSchema, or a freshly created file fails validation.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `conversations` (`id` TEXT NOT NULL, `chatType` TEXT NOT NULL, `chatId` INTEGER NOT NULL, `otherUserId` INTEGER, `username` TEXT, `name` TEXT NOT NULL, `avatar` TEXT, `lastMessage` TEXT, `lastMessageType` TEXT, `lastTime` TEXT, `lastTimeMillis` INTEGER NOT NULL, `unreadCount` INTEGER NOT NULL, `isOnline` INTEGER NOT NULL, `isPinned` INTEGER NOT NULL, `draftText` TEXT, `customWallpaper` TEXT, `memberCount` INTEGER, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // The primary key is id alone, so message ids are unique across the whole table, not per
        // chatKey.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`id` INTEGER NOT NULL, `chatKey` TEXT NOT NULL, `senderId` INTEGER NOT NULL, `senderName` TEXT, `senderUsername` TEXT, `body` TEXT, `imageUrl` TEXT, `messageType` TEXT NOT NULL, `voiceUrl` TEXT, `voiceDuration` INTEGER, `isRead` INTEGER NOT NULL, `isEdited` INTEGER NOT NULL, `isSystem` INTEGER NOT NULL, `replyToId` INTEGER, `createdAt` TEXT NOT NULL, `isPending` INTEGER NOT NULL, `isFailed` INTEGER NOT NULL, `localFilePath` TEXT, PRIMARY KEY(`id`))")
        // There are two indices: one on chatKey alone, and a composite on chatKey then id that can
        // serve lookups within one chat by id. Both must also appear in onValidateSchema.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_messages_chatKey` ON `messages` (`chatKey`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_messages_chatKey_id` ON `messages` (`chatKey`, `id`)")
        // room_master_table keeps the identity hash in one fixed row. INSERT OR REPLACE rewrites
        // that row whenever the tables are recreated.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e76e90de4fded36cb9b952cb0a39f9e0')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Only the two entity tables are dropped; room_master_table stays and is rewritten when
        // createAllTables runs again.
        connection.execSQL("DROP TABLE IF EXISTS `conversations`")
        connection.execSQL("DROP TABLE IF EXISTS `messages`")
      }

      // Nothing extra is seeded when the file is first created.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Sets up the invalidation tracker on this connection each time the file is opened, so
        // that change notifications for both tables work.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Removes any full-text-search sync triggers before a migration runs; the entities here
        // declare no FTS tables.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected TableInfo for each table and compares it with what read() finds in the
      // file. The first mismatch returns false with an Expected/Found message, and true is
      // returned only when both tables match.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsConversations: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // TableInfo.Column arguments are, in order: the name, the declared type, the notNull flag,
        // the position in the primary key (1 for id, 0 for every other column), the default value
        // (none) and a source flag.
        _columnsConversations.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConversations.put("chatType", TableInfo.Column("chatType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConversations.put("chatId", TableInfo.Column("chatId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConversations.put("otherUserId", TableInfo.Column("otherUserId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConversations.put("username", TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConversations.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConversations.put("avatar", TableInfo.Column("avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConversations.put("lastMessage", TableInfo.Column("lastMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConversations.put("lastMessageType", TableInfo.Column("lastMessageType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConversations.put("lastTime", TableInfo.Column("lastTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConversations.put("lastTimeMillis", TableInfo.Column("lastTimeMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConversations.put("unreadCount", TableInfo.Column("unreadCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConversations.put("isOnline", TableInfo.Column("isOnline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConversations.put("isPinned", TableInfo.Column("isPinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConversations.put("draftText", TableInfo.Column("draftText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConversations.put("customWallpaper", TableInfo.Column("customWallpaper", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConversations.put("memberCount", TableInfo.Column("memberCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConversations.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Empty sets mean the conversations table is expected to carry no foreign keys and no
        // indices.
        val _foreignKeysConversations: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesConversations: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoConversations: TableInfo = TableInfo("conversations", _columnsConversations,
            _foreignKeysConversations, _indicesConversations)
        // read() takes the table's actual shape from the open connection. A table that is missing
        // or differs in any column or index fails the equals check below.
        val _existingConversations: TableInfo = read(connection, "conversations")
        if (!_infoConversations.equals(_existingConversations)) {
          // The message names the entity class and prints both shapes, so the differing column or
          // index can be found.
          return RoomOpenDelegate.ValidationResult(false, """
              |conversations(com.example.oschat.data.local.entity.ConversationEntity).
              | Expected:
              |""".trimMargin() + _infoConversations + """

              | Found:
              |""".trimMargin() + _existingConversations)
        }
        val _columnsMessages: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Messages follow the same rule: only id has primary-key position 1.
        _columnsMessages.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("chatKey", TableInfo.Column("chatKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("senderId", TableInfo.Column("senderId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("senderName", TableInfo.Column("senderName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("senderUsername", TableInfo.Column("senderUsername", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("body", TableInfo.Column("body", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("imageUrl", TableInfo.Column("imageUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("messageType", TableInfo.Column("messageType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("voiceUrl", TableInfo.Column("voiceUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("voiceDuration", TableInfo.Column("voiceDuration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("isRead", TableInfo.Column("isRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("isEdited", TableInfo.Column("isEdited", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("isSystem", TableInfo.Column("isSystem", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("replyToId", TableInfo.Column("replyToId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("createdAt", TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("isPending", TableInfo.Column("isPending", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("isFailed", TableInfo.Column("isFailed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("localFilePath", TableInfo.Column("localFilePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMessages: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMessages: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index arguments are, in order: the name, the unique flag (false for both), the columns
        // in order and their sort orders. These must match the CREATE INDEX statements in
        // createAllTables.
        _indicesMessages.add(TableInfo.Index("index_messages_chatKey", false, listOf("chatKey"),
            listOf("ASC")))
        _indicesMessages.add(TableInfo.Index("index_messages_chatKey_id", false, listOf("chatKey",
            "id"), listOf("ASC", "ASC")))
        val _infoMessages: TableInfo = TableInfo("messages", _columnsMessages, _foreignKeysMessages,
            _indicesMessages)
        val _existingMessages: TableInfo = read(connection, "messages")
        if (!_infoMessages.equals(_existingMessages)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |messages(com.example.oschat.data.local.entity.MessageEntity).
              | Expected:
              |""".trimMargin() + _infoMessages + """

              | Found:
              |""".trimMargin() + _existingMessages)
        }
        // Reached only when both tables matched their expected shapes.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Both tables are tracked, with no FTS shadow tables or views, so a write to either one can
   * notify observers of that table.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "conversations", "messages")
  }

  public override fun clearAllTables() {
    // The false argument says the schema has no foreign keys to handle while the rows of both
    // tables are deleted.
    super.performClear(false, "conversations", "messages")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation needs, so that Room can
   * match them against converters added to the builder.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ConversationDao::class, ConversationDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MessageDao::class, MessageDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs or auto-migrations exist, so moving between versions drops and
   * rebuilds the tables.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each call returns the same DAO instance held by the lazy field.
   */
  public override fun conversationDao(): ConversationDao = _conversationDao.value

  public override fun messageDao(): MessageDao = _messageDao.value
}
