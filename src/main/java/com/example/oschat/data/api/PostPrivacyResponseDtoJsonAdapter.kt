/*
 * Converts between a JSON object and PostPrivacyResponseDto using Moshi. fromJson matches each key
 * against a prebuilt options table, reading post_id with a Long adapter and privacy with a String
 * adapter. toJson writes the two fields back in that same order. Both fields are required, so
 * there is no defaults path.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class PostPrivacyResponseDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PostPrivacyResponseDto>() {
  /**
   * The order of these names sets the indexes: selectName returns 0 for post_id and 1 for privacy,
   * which the when branches below rely on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("post_id", "privacy")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "post_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "privacy")

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("PostPrivacyResponseDto").append(')') }

  override fun fromJson(reader: JsonReader): PostPrivacyResponseDto {
    var post_id: Long? = null
    var privacy: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Neither property is nullable, so a JSON null for either key fails at once instead of
        // being stored.
        0 -> post_id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("post_id",
            "post_id", reader)
        1 -> privacy = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("privacy",
            "privacy", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are skipped whole, nested objects included, so extra server fields do not
          // break parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key absent from the object leaves its local null, which becomes a missing-property error
    // here.
    return PostPrivacyResponseDto(
        post_id = post_id ?: throw Util.missingProperty("post_id", "post_id", reader),
        privacy = privacy ?: throw Util.missingProperty("privacy", "privacy", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PostPrivacyResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("post_id")
    longAdapter.toJson(writer, value_.post_id)
    writer.name("privacy")
    stringAdapter.toJson(writer, value_.privacy)
    writer.endObject()
  }
}
