/*
 * Converts OnlineUserDto to and from JSON, reading keys in any order and writing them in a fixed
 * one. fromJson tracks in a bit mask which of the eight properties appeared. If all of them did,
 * it calls the primary constructor. Otherwise it passes the mask to the Kotlin defaults
 * constructor so that absent properties take their declared defaults. That constructor is found
 * reflectively once and then cached.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OnlineUserDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<OnlineUserDto>() {
  /**
   * Position in this list is the index selectName returns, which the when branches and mask bits
   * rely on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "username", "name",
      "first_name", "last_name", "avatar", "profile_image_path", "last_activity")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "username")

  /**
   * Caches the reflective lookup across calls; volatile so that a value stored by one thread is
   * visible to the others.
   */
  @Volatile
  private var constructorRef: Constructor<OnlineUserDto>? = null

  /**
   * Capacity 35 is the exact length of GeneratedJsonAdapter(OnlineUserDto): 21 + 13 + 1.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("OnlineUserDto").append(')') }

  override fun fromJson(reader: JsonReader): OnlineUserDto {
    var id: Long = 0
    var username: String? = null
    var name: String? = null
    var first_name: String? = null
    var last_name: String? = null
    var avatar: String? = null
    var profile_image_path: String? = null
    var last_activity: String? = null
    // Every bit starts set and each property read clears its own bit, so a set low bit marks an
    // absent property; with only id and name read, mask0 ends as 0xfffffffa.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A key repeated in the input is read again, and the later value wins.
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for id throws, since id is a primitive Long; a missing id just
          // keeps 0.
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          username = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          first_name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          last_name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          avatar = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          profile_image_path = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          last_activity = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All eight low bits cleared means every key was present, so no defaults are needed.
    if (mask0 == 0xffffff00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return OnlineUserDto(
          id = id,
          username = username,
          name = name,
          first_name = first_name,
          last_name = last_name,
          avatar = avatar,
          profile_image_path = profile_image_path,
          last_activity = last_activity
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<OnlineUserDto> = this.constructorRef ?:
        OnlineUserDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The trailing mask tells the synthetic constructor which arguments to replace with defaults;
    // the final null fills its marker parameter.
    return localConstructor.newInstance(
        id,
        username,
        name,
        first_name,
        last_name,
        avatar,
        profile_image_path,
        last_activity,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: OnlineUserDto?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written in declaration order, and null values are still passed to the
    // nullable adapter rather than skipped here.
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value.id)
    writer.name("username")
    nullableStringAdapter.toJson(writer, value.username)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("first_name")
    nullableStringAdapter.toJson(writer, value.first_name)
    writer.name("last_name")
    nullableStringAdapter.toJson(writer, value.last_name)
    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value.avatar)
    writer.name("profile_image_path")
    nullableStringAdapter.toJson(writer, value.profile_image_path)
    writer.name("last_activity")
    nullableStringAdapter.toJson(writer, value.last_activity)
    writer.endObject()
  }
}
