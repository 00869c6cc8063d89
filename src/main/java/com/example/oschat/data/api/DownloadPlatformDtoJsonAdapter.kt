/*
 * Reads and writes DownloadPlatformDto as a JSON object with Moshi, using the same scheme as the
 * app adapter: recognised keys fill locals, a four-bit mask records which were present, and the
 * mask chooses between a direct constructor call and the cached reflective defaults constructor.
 * Unknown keys are skipped, and toJson emits all four keys in declaration order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DownloadPlatformDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DownloadPlatformDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("platform", "latest_version",
      "min_version", "download_url")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "platform")

  /**
   * One nullable-string adapter serves latest_version, min_version and download_url alike.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "latest_version")

  @Volatile
  private var constructorRef: Constructor<DownloadPlatformDto>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("DownloadPlatformDto").append(')') }

  override fun fromJson(reader: JsonReader): DownloadPlatformDto {
    var platform: String? = null
    var latestVersion: String? = null
    var minVersion: String? = null
    var downloadUrl: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // Unlike the three optional fields, platform rejects an explicit JSON null; if the key
          // is absent, the declared default applies through the defaults constructor.
          platform = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform",
              "platform", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          latestVersion = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          minVersion = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          downloadUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff0 means bits 0 to 3 were all cleared. For example, an object holding only platform
    // and download_url leaves 0xfffffff6, so the defaults constructor sets latest_version and
    // min_version to null.
    return if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      DownloadPlatformDto(
        platform = platform as String,
        latest_version = latestVersion,
        min_version = minVersion,
        download_url = downloadUrl
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (once)
      val localConstructor: Constructor<DownloadPlatformDto> = this.constructorRef ?:
          DownloadPlatformDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // mask0 goes in just before the trailing null, which fills the marker parameter that
      // distinguishes the synthetic constructor.
      localConstructor.newInstance(
          platform,
          latestVersion,
          minVersion,
          downloadUrl,
          mask0,
          null
      )
    }
  }

  /**
   * Writes every key even when its value is null; whether null pairs survive depends on the
   * writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: DownloadPlatformDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("platform")
    stringAdapter.toJson(writer, value_.platform)
    writer.name("latest_version")
    nullableStringAdapter.toJson(writer, value_.latest_version)
    writer.name("min_version")
    nullableStringAdapter.toJson(writer, value_.min_version)
    writer.name("download_url")
    nullableStringAdapter.toJson(writer, value_.download_url)
    writer.endObject()
  }
}
