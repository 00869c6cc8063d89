/*
 * Converts BlockedUserDto to and from a JSON object with the keys id, username, name, avatar and
 * blocked_at, using Moshi's Long, String and nullable String adapters. While reading, fromJson
 * clears one bit of mask0 for each key it finds. If all five keys were present it calls the plain
 * constructor; otherwise it calls the Kotlin defaults constructor by reflection, which fills the
 * missing parameters with their default values. toJson always writes all five keys in a fixed
 * order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
internal class BlockedUserDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BlockedUserDto>() {
  /**
   * The position of each name here is the index that selectName returns, so the cases 0 to 4 in
   * fromJson must keep this same order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "username", "name",
      "avatar", "blocked_at")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "username")

  /**
   * Used for avatar and blocked_at, so a JSON null is accepted for these two and is written back
   * as null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "avatar")

  @Volatile
  private var constructorRef: Constructor<BlockedUserDto>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("BlockedUserDto").append(')') }

  override fun fromJson(reader: JsonReader): BlockedUserDto {
    // The 0L is only a placeholder: if the id key is missing, bit 0 stays set and the defaults
    // constructor ignores this value.
    var id: Long? = 0L
    var username: String? = null
    var name: String? = null
    var avatar: String? = null
    var blocked_at: String? = null
    // Starts with all 32 bits set. Each key clears its own bit: id clears bit 0, username bit 1,
    // name bit 2, avatar bit 3 and blocked_at bit 4.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
              "username", reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          avatar = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          blocked_at = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This matches only when all five low bits are clear. For example, JSON without avatar leaves
    // bit 3 set, giving 0xffffffe8, so the reflection path below is taken.
    if (mask0 == 0xffffffe0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return BlockedUserDto(
        id = id!!,
        username = username!!,
        name = name!!,
        avatar = avatar,
        blocked_at = blocked_at
      )
    }
    // Looks up the constructor that takes the five fields, an int mask and a
    // DefaultConstructorMarker. If two threads race on the first call, each finds the same
    // constructor.
    val localConstructor = this.constructorRef ?:
        BlockedUserDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
        String::class.java, String::class.java, String::class.java, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // mask0 tells the constructor which parameters take their defaults, and the trailing null
    // fills the marker slot.
    return localConstructor.newInstance(
      id,
      username,
      name,
      avatar,
      blocked_at,
      mask0,
      null
    )
  }

  /**
   * A null value throws here; wrapping the adapter with nullSafe() writes a JSON null instead.
   */
  override fun toJson(writer: JsonWriter, value_: BlockedUserDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("username")
    stringAdapter.toJson(writer, value_.username)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value_.avatar)
    writer.name("blocked_at")
    nullableStringAdapter.toJson(writer, value_.blocked_at)
    writer.endObject()
  }
}
