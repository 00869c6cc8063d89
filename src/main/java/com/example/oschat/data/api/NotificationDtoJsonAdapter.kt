/*
 * Converts JSON objects to and from NotificationDto for a Moshi instance. Field adapters are
 * looked up once in the constructor and reused. fromJson matches keys against a fixed name table
 * and records in a bit mask which defaulted fields appeared. It then calls either the plain
 * constructor or a cached reflective constructor that fills in defaults. toJson writes all twelve
 * keys in declaration order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NotificationDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<NotificationDto>() {
  /**
   * The position of each name here is the index selectName returns, so cases 0 to 11 in fromJson
   * depend on this exact order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "message",
      "sender_id", "sender_username", "sender_name", "sender_avatar", "post_id",
      "reply_comment_id", "custom_link", "is_read", "created_at")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  /**
   * Nullable adapters are separate from the primitive ones so that an explicit JSON null is
   * accepted for the optional fields, while required fields reject it.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.java, emptySet(),
      "sender_id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "sender_username")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "is_read")

  /**
   * Looked up on the first read that lacks a defaulted field, then reused; volatile so other
   * threads see the stored reference, and two racing threads may each look it up.
   */
  @Volatile
  private var constructorRef: Constructor<NotificationDto>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("NotificationDto").append(')')
  }

  override fun fromJson(reader: JsonReader): NotificationDto {
    var id: Long? = null
    var type: String? = null
    var message: String? = null
    var sender_id: Long? = null
    var sender_username: String? = null
    var sender_name: String? = null
    var sender_avatar: String? = null
    var post_id: Long? = null
    var reply_comment_id: Long? = null
    var custom_link: String? = null
    // Starts at false like the constructor default and is only ever assigned non-null values, so
    // the later is_read!! cannot fail.
    var is_read: Boolean? = false
    var created_at: String? = null
    // Every bit starts set; reading one of the eight defaulted fields clears its bit, from 0x8 for
    // sender_id up to 0x400 for is_read, even when the JSON value is null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A required field whose value is null fails at once; if a key repeats, the last value
        // read wins.
        0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        2 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
            "message", reader)
        3 -> {
          sender_id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          sender_username = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          sender_name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
          sender_avatar = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000040.inv()
        }
        7 -> {
          post_id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000080.inv()
        }
        8 -> {
          reply_comment_id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000100.inv()
        }
        9 -> {
          custom_link = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000200.inv()
        }
        10 -> {
          is_read = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_read",
              "is_read", reader)
          mask0 = mask0 and 0x00000400.inv()
        }
        11 -> created_at = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created_at",
            "created_at", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffff807 is the mask with exactly bits 3 to 10 cleared, so it matches only when all eight
    // defaulted keys appeared; bits 0 to 2 and 11 upward are never cleared because those
    // parameters have no defaults. Example: a body missing only post_id leaves 0x80 set, giving
    // 0xfffff887, so the reflective branch runs.
    if (mask0 == 0xfffff807.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return NotificationDto(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          type = type ?: throw Util.missingProperty("type", "type", reader),
          message = message ?: throw Util.missingProperty("message", "message", reader),
          sender_id = sender_id,
          sender_username = sender_username,
          sender_name = sender_name,
          sender_avatar = sender_avatar,
          post_id = post_id,
          reply_comment_id = reply_comment_id,
          custom_link = custom_link,
          is_read = is_read!!,
          created_at = created_at ?: throw Util.missingProperty("created_at", "created_at", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<NotificationDto> = this.constructorRef ?:
          NotificationDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
          String::class.java, String::class.java, Long::class.java, String::class.java,
          String::class.java, String::class.java, Long::class.java, Long::class.java,
          String::class.java, Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Kotlin's defaults constructor swaps in the declared default for every argument whose mask
      // bit is still set, so placeholder values for absent fields are ignored; the trailing null
      // fills the marker parameter. Required keys that never appeared still throw missingProperty.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          type ?: throw Util.missingProperty("type", "type", reader),
          message ?: throw Util.missingProperty("message", "message", reader),
          sender_id,
          sender_username,
          sender_name,
          sender_avatar,
          post_id,
          reply_comment_id,
          custom_link,
          is_read,
          created_at ?: throw Util.missingProperty("created_at", "created_at", reader),
          mask0,
          null
      )
    }
  }

  /**
   * A null value throws instead of being written as JSON null; nullSafe must wrap this adapter to
   * allow that.
   */
  override fun toJson(writer: JsonWriter, value: NotificationDto?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value.id)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    // Optional fields are always named and go through the nullable adapters, so a null value
    // reaches the writer without an error.
    writer.name("sender_id")
    nullableLongAdapter.toJson(writer, value.sender_id)
    writer.name("sender_username")
    nullableStringAdapter.toJson(writer, value.sender_username)
    writer.name("sender_name")
    nullableStringAdapter.toJson(writer, value.sender_name)
    writer.name("sender_avatar")
    nullableStringAdapter.toJson(writer, value.sender_avatar)
    writer.name("post_id")
    nullableLongAdapter.toJson(writer, value.post_id)
    writer.name("reply_comment_id")
    nullableLongAdapter.toJson(writer, value.reply_comment_id)
    writer.name("custom_link")
    nullableStringAdapter.toJson(writer, value.custom_link)
    writer.name("is_read")
    booleanAdapter.toJson(writer, value.is_read)
    writer.name("created_at")
    stringAdapter.toJson(writer, value.created_at)
    writer.endObject()
  }
}
