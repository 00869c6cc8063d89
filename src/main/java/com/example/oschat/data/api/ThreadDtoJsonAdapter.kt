package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ThreadDtoJsonAdapter : JsonAdapter<ThreadDto> {
  @Volatile
  private var constructorRef: Constructor<ThreadDto>? = null

  private val options: JsonReader.Options

  private val stringAdapter: JsonAdapter<String>

  private val longAdapter: JsonAdapter<Long>

  private val nullableLongAdapter: JsonAdapter<Long?>

  private val nullableStringAdapter: JsonAdapter<String?>

  private val intAdapter: JsonAdapter<Int>

  private val booleanAdapter: JsonAdapter<Boolean>

  private val nullableAnyAdapter: JsonAdapter<Any?>

  public constructor(moshi: Moshi) {
    this.options = JsonReader.Options.of("chat_type", "chat_id", "other_user_id", "other_name",
        "other_username", "other_avatar", "username", "name", "avatar", "group_name", "group_cover",
        "cover", "profile_image_path", "last_message", "last_message_type", "last_time",
        "unread_count", "is_online", "member_count", "members_count", "total_members",
        "users_count", "participants_count", "members", "is_pinned", "draft_text",
        "custom_wallpaper", "block_status")
    this.stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "chat_type")
    this.longAdapter = moshi.adapter<Long>(Long::class.javaPrimitiveType, emptySet(), "chat_id")
    this.nullableLongAdapter = moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(),
        "other_user_id")
    this.nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(),
        "other_name")
    this.intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType, emptySet(), "unread_count")
    this.booleanAdapter = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(),
        "is_online")
    this.nullableAnyAdapter = moshi.adapter<Any?>(Any::class.java, emptySet(), "member_count")
  }

  @OptIn(ExperimentalStdlibApi::class)
  public override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("ThreadDto").append(')')
    }

  public override fun fromJson(reader: JsonReader): ThreadDto {
    var chatType: String? = null
    var chatId: Long? = 0L
    var otherUserId: Long? = null
    var otherName: String? = null
    var otherUsername: String? = null
    var otherAvatar: String? = null
    var username: String? = null
    var name: String? = null
    var avatar: String? = null
    var groupName: String? = null
    var groupCover: String? = null
    var cover: String? = null
    var profileImagePath: String? = null
    var lastMessage: String? = null
    var lastMessageType: String? = null
    var lastTime: String? = null
    var unreadCount: Int? = 0
    var isOnline: Boolean? = false
    var memberCount: Any? = null
    var membersCount: Any? = null
    var totalMembers: Any? = null
    var usersCount: Any? = null
    var participantsCount: Any? = null
    var members: Any? = null
    var isPinned: Boolean? = false
    var draftText: String? = null
    var customWallpaper: String? = null
    var blockStatus: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          chatType = stringAdapter.fromJson(reader)
          if (chatType == null) {
            throw Util.unexpectedNull("chat_type", "chat_type", reader)
          }
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          chatId = longAdapter.fromJson(reader)
          if (chatId == null) {
            throw Util.unexpectedNull("chat_id", "chat_id", reader)
          }
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          otherUserId = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          otherName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          otherUsername = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          otherAvatar = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          username = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          name = stringAdapter.fromJson(reader)
          if (name == null) {
            throw Util.unexpectedNull("name", "name", reader)
          }
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          avatar = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          groupName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          groupCover = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          cover = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          profileImagePath = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          lastMessage = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          lastMessageType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          lastTime = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          unreadCount = intAdapter.fromJson(reader)
          if (unreadCount == null) {
            throw Util.unexpectedNull("unread_count", "unread_count", reader)
          }
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          isOnline = booleanAdapter.fromJson(reader)
          if (isOnline == null) {
            throw Util.unexpectedNull("is_online", "is_online", reader)
          }
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          memberCount = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        19 -> {
          membersCount = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xfff7ffff.toInt()
        }
        20 -> {
          totalMembers = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xffefffff.toInt()
        }
        21 -> {
          usersCount = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xffdfffff.toInt()
        }
        22 -> {
          participantsCount = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xffbfffff.toInt()
        }
        23 -> {
          members = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xff7fffff.toInt()
        }
        24 -> {
          isPinned = booleanAdapter.fromJson(reader)
          if (isPinned == null) {
            throw Util.unexpectedNull("is_pinned", "is_pinned", reader)
          }
          mask0 = mask0 and 0xfeffffff.toInt()
        }
        25 -> {
          draftText = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfdffffff.toInt()
        }
        26 -> {
          customWallpaper = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfbffffff.toInt()
        }
        27 -> {
          blockStatus = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xf7ffffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == 0xf0000000.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ThreadDto(
          chat_type = chatType!!,
          chat_id = chatId!!,
          other_user_id = otherUserId,
          other_name = otherName,
          other_username = otherUsername,
          other_avatar = otherAvatar,
          username = username,
          name = name!!,
          avatar = avatar,
          group_name = groupName,
          group_cover = groupCover,
          cover = cover,
          profile_image_path = profileImagePath,
          last_message = lastMessage,
          last_message_type = lastMessageType,
          last_time = lastTime,
          unread_count = unreadCount!!,
          is_online = isOnline!!,
          member_count = memberCount,
          members_count = membersCount,
          total_members = totalMembers,
          users_count = usersCount,
          participants_count = participantsCount,
          members = members,
          is_pinned = isPinned!!,
          draft_text = draftText,
          custom_wallpaper = customWallpaper,
          block_status = blockStatus
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (includes DefaultConstructorMarker)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ThreadDto> = this.constructorRef ?:
          ThreadDto::class.java.getDeclaredConstructor(String::class.java,
          Long::class.javaPrimitiveType, Long::class.javaObjectType, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Any::class.java,
          Any::class.java, Any::class.java, Any::class.java, Any::class.java, Any::class.java,
          Boolean::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it
          }
      return localConstructor.newInstance(
          chatType,
          chatId,
          otherUserId,
          otherName,
          otherUsername,
          otherAvatar,
          username,
          name,
          avatar,
          groupName,
          groupCover,
          cover,
          profileImagePath,
          lastMessage,
          lastMessageType,
          lastTime,
          unreadCount,
          isOnline,
          memberCount,
          membersCount,
          totalMembers,
          usersCount,
          participantsCount,
          members,
          isPinned,
          draftText,
          customWallpaper,
          blockStatus,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: ThreadDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("chat_type")
    stringAdapter.toJson(writer, value_.chat_type)
    writer.name("chat_id")
    longAdapter.toJson(writer, value_.chat_id)
    writer.name("other_user_id")
    nullableLongAdapter.toJson(writer, value_.other_user_id)
    writer.name("other_name")
    nullableStringAdapter.toJson(writer, value_.other_name)
    writer.name("other_username")
    nullableStringAdapter.toJson(writer, value_.other_username)
    writer.name("other_avatar")
    nullableStringAdapter.toJson(writer, value_.other_avatar)
    writer.name("username")
    nullableStringAdapter.toJson(writer, value_.username)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value_.avatar)
    writer.name("group_name")
    nullableStringAdapter.toJson(writer, value_.group_name)
    writer.name("group_cover")
    nullableStringAdapter.toJson(writer, value_.group_cover)
    writer.name("cover")
    nullableStringAdapter.toJson(writer, value_.cover)
    writer.name("profile_image_path")
    nullableStringAdapter.toJson(writer, value_.profile_image_path)
    writer.name("last_message")
    nullableStringAdapter.toJson(writer, value_.last_message)
    writer.name("last_message_type")
    nullableStringAdapter.toJson(writer, value_.last_message_type)
    writer.name("last_time")
    nullableStringAdapter.toJson(writer, value_.last_time)
    writer.name("unread_count")
    intAdapter.toJson(writer, value_.unread_count)
    writer.name("is_online")
    booleanAdapter.toJson(writer, value_.is_online)
    writer.name("member_count")
    nullableAnyAdapter.toJson(writer, value_.member_count)
    writer.name("members_count")
    nullableAnyAdapter.toJson(writer, value_.members_count)
    writer.name("total_members")
    nullableAnyAdapter.toJson(writer, value_.total_members)
    writer.name("users_count")
    nullableAnyAdapter.toJson(writer, value_.users_count)
    writer.name("participants_count")
    nullableAnyAdapter.toJson(writer, value_.participants_count)
    writer.name("members")
    nullableAnyAdapter.toJson(writer, value_.members)
    writer.name("is_pinned")
    booleanAdapter.toJson(writer, value_.is_pinned)
    writer.name("draft_text")
    nullableStringAdapter.toJson(writer, value_.draft_text)
    writer.name("custom_wallpaper")
    nullableStringAdapter.toJson(writer, value_.custom_wallpaper)
    writer.name("block_status")
    nullableStringAdapter.toJson(writer, value_.block_status)
    writer.endObject()
  }
}
