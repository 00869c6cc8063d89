/*
 * Converts between JSON objects and JoinRoomResponseDto with Moshi. fromJson reads the object once
 * and matches each key through options. It decodes the value with the boolean or long adapter and
 * clears one bit of mask0 for each key it sees. When the object ends, the mask decides whether the
 * primary constructor is called directly or a reflectively found defaults constructor fills in the
 * missing fields. toJson always writes all three keys in a fixed order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class JoinRoomResponseDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<JoinRoomResponseDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("joined", "already_member",
      "thread_id")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "joined")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "thread_id")

  /**
   * Set after the first reflective lookup and reused after that; the volatile write makes it
   * visible to other threads, and a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<JoinRoomResponseDto>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("JoinRoomResponseDto").append(')')
  }

  override fun fromJson(reader: JsonReader): JoinRoomResponseDto {
    var joined: Boolean? = false
    var already_member: Boolean? = false
    var thread_id: Long? = 0L
    // Starts with every bit set, and a cleared bit marks a key present in the JSON: bit 0 is
    // joined, bit 1 already_member and bit 2 thread_id.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null here throws instead of falling back to the default.
          joined = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("joined",
              "joined", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          already_member = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "already_member", "already_member", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          thread_id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("thread_id",
              "thread_id", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // Clearing the low three bits of -1 gives -8, so this branch runs only when all three keys
    // appeared.
    if (mask0 == -8) {
      // All parameters with defaults are present.
      return JoinRoomResponseDto(
        joined = joined!!,
        already_member = already_member!!,
        thread_id = thread_id!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST", "RedundantSuppression")
      val localConstructorRef = this.constructorRef ?:
          JoinRoomResponseDto::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      // Set bits tell the constructor to ignore the passed value and use the default; with only
      // joined present, mask0 is -2, so already_member and thread_id are defaulted.
      return localConstructorRef.newInstance(
          joined,
          already_member,
          thread_id,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: JoinRoomResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("joined")
    booleanAdapter.toJson(writer, value_.joined)
    writer.name("already_member")
    booleanAdapter.toJson(writer, value_.already_member)
    writer.name("thread_id")
    longAdapter.toJson(writer, value_.thread_id)
    writer.endObject()
  }
}
