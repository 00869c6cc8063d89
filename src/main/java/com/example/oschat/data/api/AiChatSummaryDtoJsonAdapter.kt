/*
 * Converts AiChatSummaryDto to and from JSON. fromJson reads keys in any order through one Options
 * table and records in a bit mask which of the five keys it saw. It then calls either the primary
 * constructor or the Kotlin defaults constructor, which is found by reflection on first need and
 * cached. toJson writes all five keys in a fixed order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AiChatSummaryDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AiChatSummaryDto>() {
  /**
   * selectName returns each name's index here, 0 for "id" to 4 for "last_message_at", or -1 for
   * any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "title",
      "model_name",
      "share_token",
      "last_message_at")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "model_name")

  @Volatile
  private var constructorRef: Constructor<AiChatSummaryDto>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("AiChatSummaryDto").append(')')
  }

  override fun fromJson(reader: JsonReader): AiChatSummaryDto {
    // id starts at 0L rather than null so a non-null value can go to the primitive long parameter
    // when the key is absent.
    var id: Long? = 0L
    var title: String? = null
    var model_name: String? = null
    var share_token: String? = null
    var last_message_at: String? = null

    // Bit n set means field n was not seen. Example: if only id and title are present, bits 0 and
    // 1 are cleared, giving 0xFFFFFFFC, so the defaults constructor supplies the other three.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip.
          reader.skipName()
          reader.skipValue()
        }
        1 -> {
          // A JSON null for title throws via Util.unexpectedNull instead of using the default;
          // only an absent key gets "AI Chat".
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          model_name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          share_token = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          last_message_at = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
      }
    }
    reader.endObject()
    // All 5 fields were present (mask0 is 0xFFFFFFE0): construct directly.
    // Otherwise the synthetic defaults constructor fills in the missing ones.
    if (mask0 == 0xffffffe0.toInt()) {
      return AiChatSummaryDto(
        id = id!!,
        title = title!!,
        model_name = model_name,
        share_token = share_token,
        last_message_at = last_message_at,
        )
    } else {
      @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<AiChatSummaryDto> =
          this.constructorRef ?:
          AiChatSummaryDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
        id,
        title,
        model_name,
        share_token,
        last_message_at,
        mask0,
        null)
    }
  }

  /**
   * Nulls in the three optional fields are passed to the writer, which emits or drops them
   * according to its serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: AiChatSummaryDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("model_name")
    nullableStringAdapter.toJson(writer, value_.model_name)
    writer.name("share_token")
    nullableStringAdapter.toJson(writer, value_.share_token)
    writer.name("last_message_at")
    nullableStringAdapter.toJson(writer, value_.last_message_at)
    writer.endObject()
  }
}
