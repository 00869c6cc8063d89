/*
 * Converts DownloadAppDto to and from a JSON object with Moshi, handing each value to a string,
 * nullable-string or platform-list adapter fetched once from the Moshi instance. fromJson stores
 * each recognised key in a local and records in a bit mask which of the five properties appeared.
 * The mask then picks between calling the constructor directly and calling the cached Kotlin
 * defaults constructor by reflection.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DownloadAppDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DownloadAppDto>() {
  /**
   * Positions here are the indices selectName returns, so they must stay aligned with branches 0
   * to 4 in fromJson and with the bit each branch clears.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("slug", "name", "tagline",
      "download_page", "platforms")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "slug")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "tagline")

  private val listOfDownloadPlatformDtoAdapter: JsonAdapter<List<DownloadPlatformDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, DownloadPlatformDto::class.java),
      emptySet(), "platforms")

  @Volatile
  private var constructorRef: Constructor<DownloadAppDto>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("DownloadAppDto").append(')') }

  override fun fromJson(reader: JsonReader): DownloadAppDto {
    var slug: String? = null
    var name: String? = null
    var tagline: String? = null
    var downloadPage: String? = null
    var platforms: List<DownloadPlatformDto>? = null
    // Bits 0 to 4 each stand for one property and start set. A branch clears its bit when its key
    // is read, so any bit still set tells the defaults constructor to use that parameter's
    // default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A key present with JSON null fails here, whereas an absent key leaves slug null and
          // its bit set.
          slug = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("slug", "slug",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          tagline = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          downloadPage = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          platforms = listOfDownloadPlatformDtoAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("platforms", "platforms", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, an object with slug, name and platforms but no tagline or download_page clears
    // bits 0, 1 and 4, leaving 0xffffffec. That is not 0xffffffe0, so the reflective path runs
    // with bits 2 and 3 asking for defaults.
    return if (mask0 == 0xffffffe0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      DownloadAppDto(
        slug = slug as String,
        name = name as String,
        tagline = tagline,
        download_page = downloadPage,
        platforms = platforms as List<DownloadPlatformDto>
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (once)
      val localConstructor: Constructor<DownloadAppDto> = this.constructorRef ?:
          DownloadAppDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          slug,
          name,
          tagline,
          downloadPage,
          platforms,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: DownloadAppDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("slug")
    stringAdapter.toJson(writer, value_.slug)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("tagline")
    nullableStringAdapter.toJson(writer, value_.tagline)
    writer.name("download_page")
    nullableStringAdapter.toJson(writer, value_.download_page)
    writer.name("platforms")
    listOfDownloadPlatformDtoAdapter.toJson(writer, value_.platforms)
    writer.endObject()
  }
}
