/*
 * Converts ContactRequest to and from a JSON object with the keys name, email, subject and
 * message, all required non-null strings. fromJson reads the keys in any order into local
 * variables, skips unknown keys and builds the object only after the closing brace. toJson writes
 * the four keys in a fixed order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
internal class ContactRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ContactRequest>() {
  /**
   * selectName returns each name's position, 0 to 3, and the when cases in fromJson rely on that
   * order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "email", "subject",
      "message")

  /**
   * This one adapter serves all four fields. The "name" argument only labels it for Moshi and does
   * not limit which field it handles.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ContactRequest").append(')') }

  override fun fromJson(reader: JsonReader): ContactRequest {
    var name: String? = null
    var email: String? = null
    var subject: String? = null
    var message: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for any field throws unexpectedNull at once, while the rest of the object is
        // still unread.
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        1 -> email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email",
            reader)
        2 -> subject = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subject",
            "subject", reader)
        3 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
            "message", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards a whole nested object or array, so unknown keys of any shape are
          // skipped.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key is caught here, in field order; for example, JSON without email or subject
    // reports email first.
    return ContactRequest(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        email = email ?: throw Util.missingProperty("email", "email", reader),
        subject = subject ?: throw Util.missingProperty("subject", "subject", reader),
        message = message ?: throw Util.missingProperty("message", "message", reader)
    )
  }

  /**
   * A null value throws here; wrapping the adapter with nullSafe() writes a JSON null instead.
   */
  override fun toJson(writer: JsonWriter, value_: ContactRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.name("subject")
    stringAdapter.toJson(writer, value_.subject)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
