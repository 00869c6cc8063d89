/*
 * Reads and writes PinResultDto as a JSON object with the keys pin_id, pin_type, cost and hours.
 * fromJson walks the object once. It matches each key against options, decodes the value with the
 * adapter for its type and clears a bit in mask0 for each defaulted property it sees. If every
 * defaulted property arrived, it calls the constructor directly; otherwise it passes the mask to a
 * reflective constructor that fills in the defaults.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class PinResultDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PinResultDto>() {
  /**
   * The position of each key here is the index selectName returns, so reordering this list means
   * changing the when branches in fromJson to match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("pin_id", "pin_type", "cost",
      "hours")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "pin_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "pin_type")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "cost")

  @Volatile
  private var constructorRef: Constructor<PinResultDto>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("PinResultDto").append(')')
  }

  override fun fromJson(reader: JsonReader): PinResultDto {
    var pin_id: Long? = null
    var pin_type: String? = null
    var cost: Int? = 0
    var hours: Int? = 0
    // Bit 1 stands for pin_type, bit 2 for cost and bit 3 for hours, and a set bit means the
    // default is used; pin_id has no bit because it has no default and must be present.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> pin_id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pin_id", "pin_id",
            reader)
        1 -> {
          pin_type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pin_type",
              "pin_type", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          cost = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cost", "cost", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          hours = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hours", "hours", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A value of 0xfffffff1 means bits 1 to 3 are all cleared. For example, JSON holding only
    // pin_id and cost leaves mask0 at 0xfffffffb, so the constructor below defaults pin_type and
    // hours.
    if (mask0 == 0xfffffff1.toInt()) {
      // All non-nullable properties were set
      return PinResultDto(
          pin_id = pin_id ?: throw Util.missingProperty("pin_id", "pin_id", reader),
          pin_type = pin_type as String,
          cost = cost as Int,
          hours = hours as Int
      )
    }
    val localConstructor: Constructor<PinResultDto> = this.constructorRef ?:
        PinResultDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
        String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
    // A missing pin_id throws missingProperty here, while an explicit null for any key has already
    // failed with unexpectedNull above.
    return localConstructor.newInstance(
        pin_id ?: throw Util.missingProperty("pin_id", "pin_id", reader),
        pin_type,
        cost,
        hours,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: PinResultDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("pin_id")
    longAdapter.toJson(writer, value_.pin_id)
    writer.name("pin_type")
    stringAdapter.toJson(writer, value_.pin_type)
    writer.name("cost")
    intAdapter.toJson(writer, value_.cost)
    writer.name("hours")
    intAdapter.toJson(writer, value_.hours)
    writer.endObject()
  }
}
