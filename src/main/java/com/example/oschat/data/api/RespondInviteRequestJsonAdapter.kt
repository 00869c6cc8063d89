/*
 * Reads and writes RespondInviteRequest as a JSON object through Moshi, using a primitive long
 * adapter for invite_id and a String adapter for action. Each key is matched against a two-entry
 * options table and its value lands in a nullable local. The instance is built only after the
 * object closes, so either key may come first.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION", "unused")
public class RespondInviteRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RespondInviteRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("invite_id", "action")

  /**
   * invite_id is read with the primitive long type, which matches the non-null Long field.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "invite_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "action")

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("RespondInviteRequest").append(')')
  }

  public override fun fromJson(reader: JsonReader): RespondInviteRequest {
    var invite_id: Long? = null
    var action: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for either key throws unexpectedNull instead of leaving the local unset.
        0 -> invite_id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("invite_id",
            "invite_id", reader)
        1 -> action = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action", "action",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its whole value, nested objects included, must be skipped so the
          // reader stays on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys throw missingProperty, and the action text is passed through with no check on
    // its value.
    return RespondInviteRequest(
        invite_id = invite_id ?: throw Util.missingProperty("invite_id", "invite_id", reader),
        action = action ?: throw Util.missingProperty("action", "action", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RespondInviteRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("invite_id")
    longAdapter.toJson(writer, value_.invite_id)
    writer.name("action")
    stringAdapter.toJson(writer, value_.action)
    writer.endObject()
  }
}
