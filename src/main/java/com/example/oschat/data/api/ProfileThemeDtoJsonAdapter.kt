/*
 * Converts ProfileThemeDto to and from JSON objects keyed "bg" and "text". fromJson reads both
 * keys through one shared string adapter and notes in mask0 which keys appeared. It then picks
 * either the plain constructor or a cached reflective one that fills in defaults.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProfileThemeDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ProfileThemeDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("bg", "text")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "bg")

  @Volatile
  private var constructorRef: Constructor<ProfileThemeDto>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ProfileThemeDto").append(')') }

  override fun fromJson(reader: JsonReader): ProfileThemeDto {
    var bg: String? = null
    var text: String? = null
    // All bits start set, and reading a key clears its bit, so any bit still set marks a field the
    // JSON omitted.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null fails here instead of falling back to the empty default, and a
          // repeated key overwrites the earlier value.
          bg = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bg", "bg", reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
              reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This matches only when bits 0 and 1 are both cleared. For example, JSON with only "bg"
    // leaves 0xfffffffe, so text takes its empty default.
    return if (mask0 == 0xfffffffc.toInt()) {
      ProfileThemeDto(
        bg = bg as String,
        text = text as String
      )
    } else {
      // Each set mask bit tells this Kotlin default-argument constructor to use that parameter's
      // default, and the lookup is cached in constructorRef.
      val localConstructor: Constructor<ProfileThemeDto> = this.constructorRef ?:
          ProfileThemeDto::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      localConstructor.newInstance(
          bg,
          text,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ProfileThemeDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("bg")
    stringAdapter.toJson(writer, value_.bg)
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.endObject()
  }
}
