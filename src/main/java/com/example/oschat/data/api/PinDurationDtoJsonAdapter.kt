/*
 * Converts PinDurationDto to and from JSON with every property required. fromJson holds each value
 * in a nullable local so it can tell an absent key from a parsed one. It then builds the object
 * through the primary constructor. toJson writes the four properties in a fixed order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PinDurationDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PinDurationDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "hours", "label", "cost")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "label")

  /**
   * Capacity 36 matches the length of GeneratedJsonAdapter(PinDurationDto): 21 + 14 + 1.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("PinDurationDto").append(')') }

  override fun fromJson(reader: JsonReader): PinDurationDto {
    // Null here means the key has not been seen yet, not a JSON null, which throws while reading.
    var id: Int? = null
    var hours: Int? = null
    var label: String? = null
    var cost: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated key overwrites the earlier value; an explicit null throws unexpectedNull at
        // once.
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> hours = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hours", "hours",
            reader)
        2 -> label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label", "label",
            reader)
        3 -> cost = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cost", "cost", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any key still unseen after endObject makes construction fail with missingProperty, naming
    // the first absent one in id, hours, label, cost order.
    return PinDurationDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        hours = hours ?: throw Util.missingProperty("hours", "hours", reader),
        label = label ?: throw Util.missingProperty("label", "label", reader),
        cost = cost ?: throw Util.missingProperty("cost", "cost", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: PinDurationDto?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("hours")
    intAdapter.toJson(writer, value.hours)
    writer.name("label")
    stringAdapter.toJson(writer, value.label)
    writer.name("cost")
    intAdapter.toJson(writer, value.cost)
    writer.endObject()
  }
}
