/*
 * Reads and writes EditMessageRequest with Moshi. body has no default, so fromJson needs no bit
 * mask or reflection and calls the constructor directly once the object is consumed.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EditMessageRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<EditMessageRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("body")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "body")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("EditMessageRequest").append(')') }

  override fun fromJson(reader: JsonReader): EditMessageRequest {
    var body: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null fails at once as unexpectedNull; if body appears twice, the last value
        // wins.
        0 -> body = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body", "body",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing body key is reported as missingProperty, and only after endObject has consumed the
    // whole object.
    return EditMessageRequest(
        body = body ?: throw Util.missingProperty("body", "body", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: EditMessageRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("body")
    stringAdapter.toJson(writer, value_.body)
    writer.endObject()
  }
}
