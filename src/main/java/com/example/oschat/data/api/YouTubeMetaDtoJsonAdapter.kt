/*
 * Converts YouTubeMetaDto to and from a JSON object keyed youtube_id, title and thumbnail_url,
 * reading every value through one shared nullable-string adapter. fromJson records in a bit mask
 * which keys appeared. If all three did, it calls the constructor directly. Otherwise it passes
 * the mask to a cached reflective constructor so that missing keys take their declared defaults.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class YouTubeMetaDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<YouTubeMetaDto>() {
  /**
   * Indices 0, 1 and 2 here match the when branches in fromJson; selectName returns -1 for any
   * other key, which is then skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("youtube_id", "title", "thumbnail_url")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "youtube_id")

  @Volatile
  private var constructorRef: Constructor<YouTubeMetaDto>? = null

  override fun toString(): String {
    val builder = StringBuilder(36)
    builder.append("GeneratedJsonAdapter(").append("YouTubeMetaDto").append(')')
    return builder.toString()
  }

  override fun fromJson(reader: JsonReader): YouTubeMetaDto {
    var localYoutubeId: String? = null
    var localTitle: String? = null
    var localThumbnailUrl: String? = null
    // All bits start set, and reading key n clears bit n. Example: when only title is present, the
    // mask is -1 and not 2, which is 0xfffffffd.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          localYoutubeId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          localTitle = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          localThumbnailUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This value is -1 with the low three bits cleared, so the test holds only when all three keys
    // were read, even if their values were null.
    if (mask0 == 0xfffffff8.toInt()) {
      return YouTubeMetaDto(
        youtube_id = localYoutubeId,
        title = localTitle,
        thumbnail_url = localThumbnailUrl,
      )
    } else {
      // The defaulting constructor is looked up once and kept in the volatile field. The mask
      // tells it which arguments take their defaults, and the trailing null fills the marker
      // parameter.
      @Suppress("UNCHECKED_CAST")
      val localConstructorVal = constructorRef
          ?: YouTubeMetaDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { constructorRef = it }
      return localConstructorVal.newInstance(localYoutubeId, localTitle, localThumbnailUrl, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: YouTubeMetaDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("youtube_id")
    nullableStringAdapter.toJson(writer, value_.youtube_id)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("thumbnail_url")
    nullableStringAdapter.toJson(writer, value_.thumbnail_url)
    writer.endObject()
  }
}
