/*
 * Converts LogoutOthersResponseDto to and from a JSON object with three keys. fromJson reads the
 * keys in any order, clears one mask bit per key seen and skips unknown keys. If every key
 * appeared, it calls the constructor directly; otherwise a cached reflective constructor applies
 * the declared defaults for the unseen keys. toJson writes all three fields.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LogoutOthersResponseDtoJsonAdapter(moshi: Moshi) : JsonAdapter<LogoutOthersResponseDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("logged_out",
      "app_devices_signed_out", "web_sessions_signed_out")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "logged_out")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "app_devices_signed_out")

  @Volatile
  private var constructorRef: Constructor<LogoutOthersResponseDto>? = null

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("LogoutOthersResponseDto").append(')') }

  override fun fromJson(reader: JsonReader): LogoutOthersResponseDto {
    // These starting values are only placeholders. A missing key leaves its bit set and the
    // constructor applies the declared default, so an absent logged_out becomes true, not false.
    var logged_out: Boolean? = false
    var app_devices_signed_out: Int? = 0
    var web_sessions_signed_out: Int? = 0
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null is rejected rather than treated as missing.
          logged_out = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("logged_out",
              "logged_out", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          app_devices_signed_out = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "app_devices_signed_out", "app_devices_signed_out", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          web_sessions_signed_out = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "web_sessions_signed_out", "web_sessions_signed_out", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 has bits 0 to 2 cleared, so every key appeared. For example, a body holding only
    // app_devices_signed_out: 2 gives 0xfffffffd, and the reflective path builds true, 2, 0.
    if (mask0 == 0xfffffff8.toInt()) {
      return LogoutOthersResponseDto(
        logged_out = logged_out!!,
        app_devices_signed_out = app_devices_signed_out!!,
        web_sessions_signed_out = web_sessions_signed_out!!
      )
    } else {
      // The constructor with the extra Int mask and marker parameters is looked up once and
      // reused.
      @Suppress("UNCHECKED_CAST") this.constructorRef =
          this.constructorRef ?:
          LogoutOthersResponseDto::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER)
      // Bits 0 to 2 still set in mask0 tell the constructor which arguments to replace with
      // defaults.
      return constructorRef!!.newInstance(
          logged_out,
          app_devices_signed_out,
          web_sessions_signed_out,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, `value_`: LogoutOthersResponseDto?) {
    if (`value_` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("logged_out")
    booleanAdapter.toJson(writer, `value_`.logged_out)
    writer.name("app_devices_signed_out")
    intAdapter.toJson(writer, `value_`.app_devices_signed_out)
    writer.name("web_sessions_signed_out")
    intAdapter.toJson(writer, `value_`.web_sessions_signed_out)
    writer.endObject()
  }
}
