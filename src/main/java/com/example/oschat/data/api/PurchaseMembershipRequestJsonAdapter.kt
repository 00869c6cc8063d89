/*
 * Converts a PurchaseMembershipRequest to and from a JSON object that holds one required string
 * key, slug. Reading walks the object's keys, keeps slug and skips any other key, and writing
 * always emits slug.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PurchaseMembershipRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PurchaseMembershipRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("slug")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "slug")

  /**
   * The capacity 47 is the exact length of the result: 21 characters for the prefix, 25 for the
   * class name and 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("PurchaseMembershipRequest").append(')') }

  public override fun fromJson(reader: JsonReader): PurchaseMembershipRequest {
    var slug: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // If slug appears more than once, each later value overwrites the earlier one, so the
          // last one wins. An explicit JSON null fails here at once, before the missing-key check
          // below is reached.
          slug = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("slug", "slug",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If slug is still null here, the key never appeared in the object, and the error reports it
    // as a missing property.
    return PurchaseMembershipRequest(
      slug = slug ?: throw Util.missingProperty("slug", "slug", reader),
    )
  }

  public override fun toJson(writer: JsonWriter, value_: PurchaseMembershipRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("slug")
    stringAdapter.toJson(writer, value_.slug)
    writer.endObject()
  }
}
