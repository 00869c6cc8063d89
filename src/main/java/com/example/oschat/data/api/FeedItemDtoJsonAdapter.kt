/*
 * Converts FeedItemDto to and from JSON, where type is required and post, pin_expires_at and ad
 * are optional. fromJson tracks in a bitmask which optional keys appeared and rejects a missing or
 * null type. It uses the plain constructor only when all three optional keys were present;
 * otherwise a cached reflective constructor applies the null defaults declared on FeedItemDto.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FeedItemDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FeedItemDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "post", "pin_expires_at",
      "ad")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val nullablePostDtoAdapter: JsonAdapter<PostDto?> = moshi.adapter(PostDto::class.java,
      emptySet(), "post")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "pin_expires_at")

  private val nullableAdDtoAdapter: JsonAdapter<AdDto?> = moshi.adapter(AdDto::class.java,
      emptySet(), "ad")

  @Volatile
  private var constructorRef: Constructor<FeedItemDto>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("FeedItemDto").append(')') }

  override fun fromJson(reader: JsonReader): FeedItemDto {
    var type: String? = null
    var post: PostDto? = null
    var pin_expires_at: String? = null
    var ad: AdDto? = null
    // Only bits 1 to 3 (post, pin_expires_at, ad) are ever cleared; type has no default, so bit 0
    // stays set and its absence is checked separately.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // Unlike the other keys, an explicit null here fails at once rather than being stored.
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
        }
        1 -> {
          post = nullablePostDtoAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          pin_expires_at = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }
        3 -> {
          ad = nullableAdDtoAdapter.fromJson(reader)
          mask0 = mask0 and (8.inv())
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // 0xfffffff1 means bits 1, 2 and 3 are clear; for example, a body with only type and post
    // gives 0xfffffffd, so the reflective path supplies null for pin_expires_at and ad.
    if (mask0 == 0xfffffff1.toInt()) {
      return FeedItemDto(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        post = post,
        pin_expires_at = pin_expires_at,
        ad = ad
      )
    }
    // Looked up once by reflection and cached; the extra Int and marker parameters receive mask0
    // and null.
    val localConstructor = constructorRef ?:
        FeedItemDto::class.java.getDeclaredConstructor(String::class.java, PostDto::class.java,
        String::class.java, AdDto::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
    return localConstructor.newInstance(
        type ?: throw Util.missingProperty("type", "type", reader),
        post,
        pin_expires_at,
        ad,
        mask0,
        null
    )
  }

  /**
   * Passing null throws, so callers needing null support must wrap this adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: FeedItemDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("post")
    nullablePostDtoAdapter.toJson(writer, value_.post)
    writer.name("pin_expires_at")
    nullableStringAdapter.toJson(writer, value_.pin_expires_at)
    writer.name("ad")
    nullableAdDtoAdapter.toJson(writer, value_.ad)
    writer.endObject()
  }
}
