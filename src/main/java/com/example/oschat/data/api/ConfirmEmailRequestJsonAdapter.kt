/*
 * Converts ConfirmEmailRequest to and from a JSON object whose only key is code, a required
 * non-null string. fromJson skips every other key, fails on a JSON null or a missing code, and
 * takes the last value if code repeats. toJson writes just the code key.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
internal class ConfirmEmailRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ConfirmEmailRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("code")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "code")

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ConfirmEmailRequest").append(')') }

  override fun fromJson(reader: JsonReader): ConfirmEmailRequest {
    var code: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // The same String adapter is used for reading here and for writing in toJson.
        0 -> code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // code is still null only if the key never appeared, and that case throws missingProperty
    // instead of building an object.
    return ConfirmEmailRequest(
        code = code ?: throw Util.missingProperty("code", "code", reader)
    )
  }

  /**
   * A null value throws here; wrapping the adapter with nullSafe() writes a JSON null instead.
   */
  override fun toJson(writer: JsonWriter, value_: ConfirmEmailRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    stringAdapter.toJson(writer, value_.code)
    writer.endObject()
  }
}
