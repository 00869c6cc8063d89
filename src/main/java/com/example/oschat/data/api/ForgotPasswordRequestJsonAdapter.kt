/*
 * Converts ForgotPasswordRequest to and from a JSON object holding one required email string,
 * skipping any other keys.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ForgotPasswordRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ForgotPasswordRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("email")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "email")

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("ForgotPasswordRequest").append(')') }

  override fun fromJson(reader: JsonReader): ForgotPasswordRequest {
    var email: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null for email fails immediately, and a repeated email key keeps the last
          // value.
          email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email",
              reader)
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // No bitmask or reflection is needed because the single field has no default; a body without
    // email throws a missing-property error after the whole object is read.
    return ForgotPasswordRequest(
      email = email ?: throw Util.missingProperty("email", "email", reader)
    )
  }

  /**
   * Null input throws rather than writing JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: ForgotPasswordRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.endObject()
  }
}
