/*
 * Converts AvailableLanguageDto to and from JSON with keys code and name, both read through a
 * single String adapter. fromJson records which keys appeared in a bit mask. When both appear, it
 * calls the primary constructor. Otherwise it falls back to Kotlin's default-arguments
 * constructor, which is cached after one reflective lookup.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AvailableLanguageDtoJsonAdapter(moshi: Moshi) : JsonAdapter<AvailableLanguageDto>() {

  private val options: JsonReader.Options = JsonReader.Options.of("code", "name")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "code")

  @Volatile
  private var constructorRef: Constructor<AvailableLanguageDto>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("AvailableLanguageDto").append(')')
      }

  override fun fromJson(reader: JsonReader): AvailableLanguageDto {
    var code: String? = null
    var name: String? = null
    // Bit 0 is cleared when code is read and bit 1 when name is read. Any bit still set marks a
    // parameter that should take its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          code = stringAdapter.fromJson(reader)
          // A present key must carry a non-null string; only an absent key receives the default.
          if (code == null) {
            throw Util.unexpectedNull("code", "code", reader)
          }
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          name = stringAdapter.fromJson(reader)
          if (name == null) {
            throw Util.unexpectedNull("name", "name", reader)
          }
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc means both keys were read. If only code appeared, mask0 stays 0xfffffffe with bit
    // 1 still set, so name takes its declared default through the reflective path below.
    if (mask0 == 0xfffffffc.toInt()) {
      return AvailableLanguageDto(
        code = code!!,
        name = name!!
      )
    } else {
      val localConstructor: Constructor<AvailableLanguageDto> = this.constructorRef ?:
          AvailableLanguageDto::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // The lookup result is stored so later parses skip reflection. A race on first use only
          // repeats the lookup.
          this.constructorRef = it }
      return localConstructor.newInstance(
          code,
          name,
          mask0,
          null
          ,
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: AvailableLanguageDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    stringAdapter.toJson(writer, value_.code)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.endObject()
  }
}
