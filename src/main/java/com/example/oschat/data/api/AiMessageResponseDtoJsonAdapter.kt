/*
 * Converts AiMessageResponseDto to and from JSON. fromJson matches each key against one Options
 * table, skips unknown keys, and clears a bit in a mask for every known key it reads. The mask
 * then decides between the primary constructor and the Kotlin defaults constructor, which is
 * fetched by reflection once and cached in constructorRef. toJson writes all six keys in a fixed
 * order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AiMessageResponseDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AiMessageResponseDto>() {
  /**
   * Positions 0 to 5 here are the values selectName returns and the when branches below match; any
   * other key yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("reply",
      "message",
      "response",
      "content",
      "dhahab_spent",
      "dhahab_balance")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "reply")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "dhahab_spent")

  @Volatile
  private var constructorRef: Constructor<AiMessageResponseDto>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("AiMessageResponseDto").append(')')
  }

  override fun fromJson(reader: JsonReader): AiMessageResponseDto {
    var reply: String? = null
    var message: String? = null
    var response: String? = null
    var content: String? = null
    // The counters start at 0 so the primitive int parameters receive a non-null value when their
    // keys are missing.
    var dhahab_spent: Int? = 0
    var dhahab_balance: Int? = 0

    // Each known key clears its own bit, from reply at bit 0 to dhahab_balance at bit 5. Example:
    // a body with only reply and dhahab_balance clears bits 0 and 5, leaving 0xFFFFFFDE, so the
    // other four take their defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          reply = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          response = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          content = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          // An explicit JSON null for either counter throws rather than falling back to 0.
          dhahab_spent = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dhahab_spent",
              "dhahab_spent", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          dhahab_balance = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dhahab_balance",
              "dhahab_balance", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
          // Unknown name, skip.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All 6 fields were present: construct directly; otherwise let the
    // synthetic defaults constructor fill in the missing ones.
    if (mask0 == 0xffffffc0.toInt()) {
      return AiMessageResponseDto(
        reply = reply,
        message = message,
        response = response,
        content = content,
        dhahab_spent = dhahab_spent!!,
        dhahab_balance = dhahab_balance!!
      )
    } else {
      @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<AiMessageResponseDto> =
          this.constructorRef ?:
          AiMessageResponseDto::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
        reply,
        message,
        response,
        content,
        dhahab_spent,
        dhahab_balance,
        mask0,
        null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: AiMessageResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("reply")
    nullableStringAdapter.toJson(writer, value_.reply)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("response")
    nullableStringAdapter.toJson(writer, value_.response)
    writer.name("content")
    nullableStringAdapter.toJson(writer, value_.content)
    writer.name("dhahab_spent")
    intAdapter.toJson(writer, value_.dhahab_spent)
    writer.name("dhahab_balance")
    intAdapter.toJson(writer, value_.dhahab_balance)
    writer.endObject()
  }
}
