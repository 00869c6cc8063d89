/*
 * Converts StoryItemDto to and from JSON objects without reflecting over its fields. fromJson
 * reads keys in any order, matches each one by its position in options, and records in a bitmask
 * which defaulted properties were present. It then either calls the primary constructor directly
 * or, when something was absent, calls the Kotlin defaults constructor, which it finds once by
 * reflection and caches. toJson writes every property back under the same keys in a fixed order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StoryItemDtoJsonAdapter(moshi: Moshi) : JsonAdapter<StoryItemDto>() {
  /**
   * The position of each key here is the index that selectName returns and the when branches below
   * match on, so reordering these keys breaks that mapping.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "image_url",
      "bg_gradient", "text_content", "seen", "view_count", "created_at", "expires_at")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "image_url")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "seen")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "view_count")

  /**
   * Caches the defaults constructor after the first lookup. Because the field is volatile, other
   * threads see it once it is set, and a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<StoryItemDto>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("StoryItemDto").append(')') }

  override fun fromJson(reader: JsonReader): StoryItemDto {
    var id: Long? = null
    var type: String? = null
    var imageUrl: String? = null
    var bgGradient: String? = null
    var textContent: String? = null
    // The false here is only a placeholder. If seen is absent, its mask bit stays set and the
    // constructor uses the declared default instead.
    var seen: Boolean? = false
    var viewCount: Int? = null
    var createdAt: String? = null
    var expiresAt: String? = null
    // All bits start set. Bit n stands for constructor parameter n, and reading a defaulted key
    // clears its bit. id is parameter 0, has no default and is checked separately.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for a non-null property throws here instead of falling back to a
          // default.
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          imageUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          bgGradient = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          textContent = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          seen = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("seen", "seen",
              reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          viewCount = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          createdAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created_at",
              "created_at", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          expiresAt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing bits 1 to 8 from -1 leaves 0xfffffe01, which means every defaulted key appeared. If
    // only id and type are present, bits 2 to 8 stay set, this branch is skipped and the
    // reflective path runs.
    if (mask0 == 0xfffffe01.toInt()) {
      // All parameters with defaults are present.
      return StoryItemDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        type = type as String,
        image_url = imageUrl,
        bg_gradient = bgGradient,
        text_content = textContent,
        seen = seen!!,
        view_count = viewCount,
        created_at = createdAt as String,
        expires_at = expiresAt
      )
    }
    // We have to use the constructor; there is at least one parameter absent.
    val localConstructor: Constructor<StoryItemDto> = this.constructorRef ?:
        StoryItemDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
        String::class.java, String::class.java, String::class.java, String::class.java,
        Boolean::class.javaPrimitiveType, Int::class.javaObjectType, String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // Passing mask0 makes the constructor use the declared default for every parameter whose bit
    // is still set, and the trailing null fills the marker parameter.
    return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        type,
        imageUrl,
        bgGradient,
        textContent,
        seen,
        viewCount,
        createdAt,
        expiresAt,
        mask0,
        null
    )
  }

  /**
   * Every property, null ones included, is handed to the writer under its JSON key in declaration
   * order.
   */
  override fun toJson(writer: JsonWriter, value_: StoryItemDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("image_url")
    nullableStringAdapter.toJson(writer, value_.image_url)
    writer.name("bg_gradient")
    nullableStringAdapter.toJson(writer, value_.bg_gradient)
    writer.name("text_content")
    nullableStringAdapter.toJson(writer, value_.text_content)
    writer.name("seen")
    booleanAdapter.toJson(writer, value_.seen)
    writer.name("view_count")
    nullableIntAdapter.toJson(writer, value_.view_count)
    writer.name("created_at")
    stringAdapter.toJson(writer, value_.created_at)
    writer.name("expires_at")
    nullableStringAdapter.toJson(writer, value_.expires_at)
    writer.endObject()
  }
}
