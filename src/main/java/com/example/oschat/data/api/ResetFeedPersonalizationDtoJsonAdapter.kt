/*
 * Converts ResetFeedPersonalizationDto to and from JSON with the keys reset and message, both
 * optional. fromJson records in mask0 which keys appeared and calls the primary constructor only
 * when both did; otherwise a cached reflective defaults constructor fills in the missing ones.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ResetFeedPersonalizationDtoJsonAdapter(moshi: Moshi) :
    JsonAdapter<ResetFeedPersonalizationDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("reset", "message")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "reset")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  @Volatile
  private var constructorRef: Constructor<ResetFeedPersonalizationDto>? = null

  override fun toString(): String = "GeneratedJsonAdapter(" +
      "ResetFeedPersonalizationDto" + ")"

  override fun fromJson(reader: JsonReader): ResetFeedPersonalizationDto {
    // false is only a placeholder for the primitive constructor slot: when reset is absent, bit 0
    // stays set and the constructor uses the declared default true instead.
    var reset: Boolean? = false
    var message: String? = null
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
          // A JSON null for reset is rejected, while message accepts null and still counts as
          // present.
          reset = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reset", "reset",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc has bits 0 and 1 cleared, meaning both keys were read; for example,
    // {'message':'ok'} gives 0xfffffffe and goes to the reflective branch.
    if (mask0 == 0xfffffffc.toInt()) {
      return ResetFeedPersonalizationDto(
          reset = reset!!,
          message = message
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ResetFeedPersonalizationDto> = this.constructorRef ?:
          ResetFeedPersonalizationDto::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // mask0 marks which parameters take their defaults, and the trailing null fills the marker
      // slot.
      return localConstructor.newInstance(
          reset,
          message,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ResetFeedPersonalizationDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("reset")
    booleanAdapter.toJson(writer, value_.reset)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
