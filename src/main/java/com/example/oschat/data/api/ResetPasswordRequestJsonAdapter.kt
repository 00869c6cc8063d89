/*
 * Converts ResetPasswordRequest to and from a JSON object with Moshi. fromJson walks the object's
 * keys and matches each one against the options table. It reads both values through one shared
 * String adapter, and only after the closing brace does it check that both were seen. toJson
 * writes the two keys in a fixed order through that same adapter.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION", "unused")
public class ResetPasswordRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ResetPasswordRequest>() {
  /**
   * The option order sets the index selectName returns: 0 for token, 1 for new_password and -1 for
   * any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("token", "new_password")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "token")

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("ResetPasswordRequest").append(')')
  }

  public override fun fromJson(reader: JsonReader): ResetPasswordRequest {
    var token: String? = null
    var new_password: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for either key throws at once, and a repeated key simply overwrites the
        // earlier value.
        0 -> token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token",
            reader)
        1 -> new_password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("new_password",
            "new_password", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key absent from the object throws missingProperty here, so both fields are required.
    return ResetPasswordRequest(
        token = token ?: throw Util.missingProperty("token", "token", reader),
        new_password = new_password ?: throw Util.missingProperty("new_password", "new_password",
            reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ResetPasswordRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("token")
    stringAdapter.toJson(writer, value_.token)
    writer.name("new_password")
    stringAdapter.toJson(writer, value_.new_password)
    writer.endObject()
  }
}
