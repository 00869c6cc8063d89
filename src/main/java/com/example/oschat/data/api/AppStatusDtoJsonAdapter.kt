/*
 * Converts AppStatusDto to and from a JSON object with eleven keys, using one String? adapter for
 * the eight text fields and one Boolean adapter for the three flags. fromJson reads the object
 * once. It stores each recognized key's value and clears that key's bit in an Int mask. It then
 * builds the result through the primary constructor when every key was present. When some keys
 * were absent, it uses Kotlin's default-arguments constructor instead, which is found by
 * reflection and cached. toJson always writes all eleven keys in one fixed order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppStatusDtoJsonAdapter(moshi: Moshi) : JsonAdapter<AppStatusDto>() {

  /**
   * The order of these names fixes the index that selectName returns, and the when branches and
   * mask bits in fromJson depend on that index: key i clears bit i.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("app",
      "maintenance", "maintenance_message", "platform", "current_version",
      "min_version", "latest_version", "update_available", "update_required",
      "update_url", "download_page")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "app")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "maintenance")

  /**
   * Holds the reflected default-arguments constructor so the lookup is done once. If two threads
   * both find it empty on first use, each looks it up, and either result serves.
   */
  @Volatile
  private var constructorRef: Constructor<AppStatusDto>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("AppStatusDto").append(')')
      }

  override fun fromJson(reader: JsonReader): AppStatusDto {
    var app: String? = null
    var maintenance: Boolean? = false
    var maintenance_message: String? = null
    var platform: String? = null
    var current_version: String? = null
    var min_version: String? = null
    var latest_version: String? = null
    var update_available: Boolean? = false
    var update_required: Boolean? = false
    var update_url: String? = null
    var download_page: String? = null
    // Starts with every bit set, and each key read clears its own bit, from app at bit 0 to
    // download_page at bit 10. A bit still set among the low eleven therefore marks a key absent
    // from the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for any name not in options, so unknown keys are consumed and
      // dropped rather than failing the parse.
      when (reader.selectName(options)) {
        0 -> {
          app = nullableStringAdapter.fromJson(reader)
          // An explicit JSON null still clears the bit, so null is passed to the constructor
          // instead of the property's declared default.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          maintenance = booleanAdapter.fromJson(reader)
          if (maintenance == null) {
            // The three flags accept no null. A present key with a null value fails here, and only
            // a missing key falls back to the default.
            throw Util.unexpectedNull("maintenance", "maintenance", reader)
          }
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          maintenance_message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          platform = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          current_version = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          min_version = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          latest_version = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          update_available = booleanAdapter.fromJson(reader)
          if (update_available == null) {
            throw Util.unexpectedNull("update_available", "update_available", reader)
          }
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          update_required = booleanAdapter.fromJson(reader)
          if (update_required == null) {
            throw Util.unexpectedNull("update_required", "update_required", reader)
          }
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          update_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          download_page = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffff800 is all eleven low bits cleared, meaning every key appeared. The !! calls cannot
    // fail on this path because each flag was checked non-null when it was read.
    if (mask0 == 0xfffff800.toInt()) {
      return AppStatusDto(
        app = app,
        maintenance = maintenance!!,
        maintenance_message = maintenance_message,
        platform = platform,
        current_version = current_version,
        min_version = min_version,
        latest_version = latest_version,
        update_available = update_available!!,
        update_required = update_required!!,
        update_url = update_url,
        download_page = download_page,
      )
    } else {
      // Reached when a key was missing. For example, JSON holding only app and maintenance leaves
      // mask0 at 0xfffffffc, so bits 2 to 10 stay set and those nine parameters take their
      // declared defaults, whatever value is passed for them.
      val localConstructor: Constructor<AppStatusDto> = this.constructorRef ?:
          AppStatusDto::class.java.getDeclaredConstructor(String::class.java, Boolean::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          app,
          maintenance,
          maintenance_message,
          platform,
          current_version,
          min_version,
          latest_version,
          update_available,
          update_required,
          update_url,
          download_page,
          mask0,
          null
          ,
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: AppStatusDto?) {
    // Null input is refused. Callers that must write null wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Every property is written, including null ones. Whether a null pair actually appears in the
    // output depends on the writer's serializeNulls setting.
    writer.name("app")
    nullableStringAdapter.toJson(writer, value_.app)
    writer.name("maintenance")
    booleanAdapter.toJson(writer, value_.maintenance)
    writer.name("maintenance_message")
    nullableStringAdapter.toJson(writer, value_.maintenance_message)
    writer.name("platform")
    nullableStringAdapter.toJson(writer, value_.platform)
    writer.name("current_version")
    nullableStringAdapter.toJson(writer, value_.current_version)
    writer.name("min_version")
    nullableStringAdapter.toJson(writer, value_.min_version)
    writer.name("latest_version")
    nullableStringAdapter.toJson(writer, value_.latest_version)
    writer.name("update_available")
    booleanAdapter.toJson(writer, value_.update_available)
    writer.name("update_required")
    booleanAdapter.toJson(writer, value_.update_required)
    writer.name("update_url")
    nullableStringAdapter.toJson(writer, value_.update_url)
    writer.name("download_page")
    nullableStringAdapter.toJson(writer, value_.download_page)
    writer.endObject()
  }
}
