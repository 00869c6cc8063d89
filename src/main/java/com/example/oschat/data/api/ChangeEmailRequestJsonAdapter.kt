/*
 * Converts ChangeEmailRequest to and from a JSON object with the keys new_email and
 * current_password. Both values are required non-null strings and share one String adapter.
 * Unknown keys are skipped while reading, and toJson writes both keys in a fixed order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
internal class ChangeEmailRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ChangeEmailRequest>() {
  /**
   * The index of each name here must match the when cases in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("new_email", "current_password")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "new_email")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("ChangeEmailRequest").append(')') }

  override fun fromJson(reader: JsonReader): ChangeEmailRequest {
    var new_email: String? = null
    var current_password: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for either key fails at once with unexpectedNull, before the whole
        // object is read.
        0 -> new_email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("new_email",
            "new_email", reader)
        1 -> current_password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "current_password", "current_password", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // A key that never appeared leaves its variable null, and the constructor call below then
    // throws missingProperty. A duplicate key simply keeps the last value.
    reader.endObject()
    return ChangeEmailRequest(
        new_email = new_email ?: throw Util.missingProperty("new_email", "new_email", reader),
        current_password = current_password ?: throw Util.missingProperty("current_password",
            "current_password", reader)
    )
  }

  /**
   * A null value throws; wrapping the adapter with nullSafe() writes a JSON null instead.
   */
  override fun toJson(writer: JsonWriter, value_: ChangeEmailRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("new_email")
    stringAdapter.toJson(writer, value_.new_email)
    writer.name("current_password")
    stringAdapter.toJson(writer, value_.current_password)
    writer.endObject()
  }
}
