/*
 * Maps PostVideoDto to and from JSON with Moshi. All six fields are nullable strings with a null
 * default, and they share one nullable String adapter. fromJson clears one bit of mask0 for each
 * key seen, from bit 0 for source up to bit 5 for title. Only when all six keys are present does
 * it call the ordinary constructor. Otherwise it passes mask0 to the defaults constructor, which
 * is found by reflection once and kept in constructorRef. toJson passes every field to the writer
 * in declaration order, null or not.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class PostVideoDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PostVideoDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("source", "youtube_id",
      "source_url", "embed_id", "thumbnail_url", "title")

  /**
   * One adapter instance serves all six keys, since they share the same type.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "source")

  @Volatile
  private var constructorRef: Constructor<PostVideoDto>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("PostVideoDto").append(')') }

  override fun fromJson(reader: JsonReader): PostVideoDto {
    var source: String? = null
    var youtube_id: String? = null
    var source_url: String? = null
    var embed_id: String? = null
    var thumbnail_url: String? = null
    var title: String? = null
    // -1 has bits 0 through 5 set, marking every field as absent until its key appears.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          source = nullableStringAdapter.fromJson(reader)
          // A JSON null still clears the bit, so the field is set to that null rather than taking
          // its default, which here is also null.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          youtube_id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          source_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          embed_id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          thumbnail_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          title = nullableStringAdapter.fromJson(reader)
          // Title clears bit 5, the last of the six: 0xffffffdf is -1 with bit 5 cleared.
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All six bits clear leaves 0xffffffc0. For example, an object with only source and title
    // clears bits 0 and 5, giving 0xffffffde, so the reflective branch runs.
    if (mask0 == 0xffffffc0.toInt()) {
      // All defaulted args are present
      return PostVideoDto(
          source = source,
          youtube_id = youtube_id,
          source_url = source_url,
          embed_id = embed_id,
          thumbnail_url = thumbnail_url,
          title = title
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor for absent fields
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          PostVideoDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // Argument order matches the getDeclaredConstructor lookup: the six strings, then the mask,
      // then null for the marker parameter.
      return localConstructor.newInstance(
          source,
          youtube_id,
          source_url,
          embed_id,
          thumbnail_url,
          title,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PostVideoDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("source")
    nullableStringAdapter.toJson(writer, value_.source)
    writer.name("youtube_id")
    nullableStringAdapter.toJson(writer, value_.youtube_id)
    writer.name("source_url")
    nullableStringAdapter.toJson(writer, value_.source_url)
    writer.name("embed_id")
    nullableStringAdapter.toJson(writer, value_.embed_id)
    writer.name("thumbnail_url")
    nullableStringAdapter.toJson(writer, value_.thumbnail_url)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.endObject()
  }
}
