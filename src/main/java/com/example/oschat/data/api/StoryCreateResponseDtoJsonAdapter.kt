/*
 * Converts JSON objects to and from StoryCreateResponseDto, where both "id" and "type" are
 * required and neither may be null. fromJson reads the object once, matches each name against
 * options and hands each value to the Long or String adapter taken from Moshi at construction.
 * toJson writes the two fields back in that fixed order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class StoryCreateResponseDtoJsonAdapter(moshi: Moshi) :
    JsonAdapter<StoryCreateResponseDto>() {
  /**
   * The order here sets the selectName indices, so 0 means "id" and 1 means "type" in fromJson's
   * when.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "type")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  /**
   * 44 is the exact length of "GeneratedJsonAdapter(StoryCreateResponseDto)": 21 + 22 + 1.
   */
  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("StoryCreateResponseDto").append(')') }

  public override fun fromJson(reader: JsonReader): StoryCreateResponseDto {
    var id: Long? = null
    var type: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If a key repeats, the later value replaces the earlier one, but an explicit JSON null
        // throws instead of being stored.
        0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local null, which throws missingProperty instead of
    // building a partial object.
    return StoryCreateResponseDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: StoryCreateResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
