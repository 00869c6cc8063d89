/*
 * Reads and writes AppListResponseDto JSON, mapping "apps" through a list adapter for
 * DownloadAppDto and "count" through an Int adapter. fromJson records in a bit mask which keys
 * were seen. With both present it calls the constructor directly. Otherwise it uses a cached
 * reflective constructor so that each missing field takes its declared default.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppListResponseDtoJsonAdapter(moshi: Moshi) : JsonAdapter<AppListResponseDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("apps", "count")

  private val listOfDownloadAppDtoAdapter: JsonAdapter<List<DownloadAppDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, DownloadAppDto::class.java),
      emptySet(), "apps")

  private val intAdapter: JsonAdapter<kotlin.Int> = moshi.adapter(Int::class.java, emptySet(),
      "count")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("AppListResponseDto").append(')') }

  @Volatile
  private var constructorRef: Constructor<AppListResponseDto>? = null

  override fun fromJson(reader: JsonReader): AppListResponseDto? {
    var apps: List<DownloadAppDto>? = null
    // The initial 0 is not what a missing count relies on: that field's mask bit stays set, so the
    // constructor supplies the default.
    var count: Int? = 0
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
          // An explicit null for apps or count throws instead of falling back to the default; only
          // an absent key uses the default.
          apps = listOfDownloadAppDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apps",
              "apps", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc has bits 0 and 1 cleared, so both keys were read. Example: {"count":3} gives
    // mask0 0xfffffffe, so the else branch builds the object with apps defaulting to an empty
    // list.
    if (mask0 == 0xfffffffc.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return AppListResponseDto(
        apps = apps as List<DownloadAppDto>,
        count = count ?: 0
      )
    } else {
      // The constructor is resolved on first use and cached in constructorRef. Two threads may
      // both resolve it, and either result is kept.
      val localConstructor: Constructor<AppListResponseDto> = this.constructorRef ?:
          AppListResponseDto::class.java.getDeclaredConstructor(List::class.java,
              Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
        apps,
        count,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: AppListResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Both names are always written; the list is written in full through the list adapter.
    writer.name("apps")
    listOfDownloadAppDtoAdapter.toJson(writer, value_.apps)
    writer.name("count")
    intAdapter.toJson(writer, value_.count)
    writer.endObject()
  }
}
