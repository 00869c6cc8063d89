/*
 * Converts between JSON objects and StoryViewerDto with Moshi, reading and writing the keys
 * user_id, username, name, avatar and viewed_at. fromJson records which of avatar and viewed_at
 * were present as cleared bits in an int mask. When both were present it calls the constructor
 * directly. Otherwise it passes the mask to a reflective constructor, so absent fields take the
 * class's own values.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class StoryViewerDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StoryViewerDto>() {
  /**
   * selectName returns a key's index in this list, so the order must match the when branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("user_id", "username", "name",
      "avatar", "viewed_at")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "user_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "username")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "avatar")

  /**
   * Holds the reflective constructor after its first lookup so later calls reuse it; the field is
   * volatile so other threads see the stored reference.
   */
  @Volatile
  private var constructorRef: Constructor<StoryViewerDto>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("StoryViewerDto").append(')') }

  override fun fromJson(reader: JsonReader): StoryViewerDto {
    var user_id: Long? = null
    var username: String? = null
    var name: String? = null
    var avatar: String? = null
    var viewed_at: String? = null
    // Starts with every bit set; bit 3 stands for avatar and bit 4 for viewed_at, and a bit is
    // cleared once that key is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null here throws rather than being kept, because user_id, username and name
          // must be non-null.
          user_id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user_id",
              "user_id", reader)
        }
        1 -> {
          username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
              "username", reader)
        }
        2 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
        }
        3 -> {
          avatar = nullableStringAdapter.fromJson(reader)
          // avatar is nullable, no null check
          mask0 = mask0 and (0x00000008.inv())
        }
        4 -> {
          viewed_at = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("viewed_at",
              "viewed_at", reader)
          // The bit is cleared only after a non-null read, which is why the direct path can cast
          // viewed_at to String.
          mask0 = mask0 and (0x00000010.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are skipped, so extra fields in the payload never cause a failure.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -1 with bits 3 and 4 cleared gives 0xffffffe7. If avatar is missing, the mask stays
    // 0xffffffef and the reflective path runs.
    if (mask0 == 0xffffffe7.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return StoryViewerDto(
        user_id = user_id ?: throw Util.missingProperty("user_id", "user_id", reader),
        username = username ?: throw Util.missingProperty("username", "username", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        avatar = avatar,
        viewed_at = viewed_at as String
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<StoryViewerDto> = this.constructorRef ?:
          StoryViewerDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // The constructor is looked up on the first partial object and reused after that.
          this.constructorRef = it
        }
      // The mask's set bits tell the constructor which arguments to replace with its own values;
      // the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          user_id ?: throw Util.missingProperty("user_id", "user_id", reader),
          username ?: throw Util.missingProperty("username", "username", reader),
          name ?: throw Util.missingProperty("name", "name", reader),
          avatar,
          viewed_at,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: StoryViewerDto?) {
    if (value_ == null) {
      // Null values are rejected here, so callers must wrap this adapter in nullSafe to write
      // them.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("user_id")
    longAdapter.toJson(writer, value_.user_id)
    writer.name("username")
    stringAdapter.toJson(writer, value_.username)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("avatar")
    // The nullable adapter lets a null avatar be written; the other fields are always non-null.
    nullableStringAdapter.toJson(writer, value_.avatar)
    writer.name("viewed_at")
    stringAdapter.toJson(writer, value_.viewed_at)
    writer.endObject()
  }
}
