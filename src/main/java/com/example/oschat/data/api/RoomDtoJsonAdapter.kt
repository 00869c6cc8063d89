/*
 * Decodes and encodes RoomDto JSON through Moshi while keeping the data class defaults. fromJson
 * records which keys arrived as cleared bits in an int mask. When all three keys arrived it calls
 * the primary constructor. Otherwise it calls Kotlin's defaults constructor through reflection and
 * passes the mask, so absent fields take their declared defaults. toJson always writes all three
 * keys.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "unused")
public class RoomDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RoomDto>() {
  /**
   * Caches the reflective defaults constructor. It is volatile so a lookup stored by one thread is
   * seen by others, and a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<RoomDto>? = null

  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "member_count")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "member_count")

  public override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("RoomDto").append(')')
  }

  public override fun fromJson(reader: JsonReader): RoomDto {
    var id: Long? = 0L
    var name: String? = null
    var member_count: Int? = 0
    // All bits start set, and a field's bit is cleared when its key is read: bit 0 for id, bit 1
    // for name and bit 2 for member_count.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          member_count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("member_count",
              "member_count", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The low three bits all cleared means every key appeared. For example, if only name is
    // present, mask0 ends at 0xfffffffd and the reflective branch is taken.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are present.
      return RoomDto(
          id = id as Long,
          name = name as String,
          member_count = member_count as Int
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      this.constructorRef =
          this.constructorRef ?: RoomDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
          String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Set mask bits tell the constructor to ignore those arguments, so a null name with bit 1
      // set becomes the empty string. The trailing null fills the marker parameter.
      return constructorRef!!.newInstance(
          id,
          name,
          member_count,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: RoomDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("member_count")
    intAdapter.toJson(writer, value_.member_count)
    writer.endObject()
  }
}
