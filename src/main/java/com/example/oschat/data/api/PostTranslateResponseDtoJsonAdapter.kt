/*
 * Parses and writes PostTranslateResponseDto with Moshi. fromJson reads the four keys into locals
 * and records in mask0 which of the two defaulted fields, cached and detected_lang, actually
 * appeared. If both appeared, it calls the normal constructor. Otherwise it calls Kotlin's
 * synthetic defaults constructor and passes mask0, so absent fields take their declared defaults.
 * That constructor is looked up once and kept in constructorRef, and toJson hands all four fields
 * to the writer in declaration order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class PostTranslateResponseDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PostTranslateResponseDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("lang", "translated", "cached",
      "detected_lang")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "lang")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "cached")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "detected_lang")

  /**
   * Volatile, so a constructor found on one thread is seen by the others. If two threads race, the
   * lookup only runs twice.
   */
  @Volatile
  private var constructorRef: Constructor<PostTranslateResponseDto>? = null

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("PostTranslateResponseDto").append(')') }

  override fun fromJson(reader: JsonReader): PostTranslateResponseDto {
    var lang: String? = null
    var translated: String? = null
    // Starts at false to match the declared default, but the value only matters once the key has
    // been read.
    var cached: Boolean? = false
    var detected_lang: String? = null
    // All bits set marks every parameter as not yet seen. Each defaulted key that is found clears
    // its own bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> lang = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lang", "lang",
            reader)
        1 -> translated = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("translated",
            "translated", reader)
        2 -> {
          cached = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cached", "cached",
              reader)
          // Clears bit 2, the position of the cached parameter: -1 becomes 0xfffffffb.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          detected_lang = nullableStringAdapter.fromJson(reader)
          // Clears bit 3 even when the JSON value is null, because an explicit null counts as a
          // present value rather than a request for the default.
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
    // With both defaulted keys present, bits 2 and 3 are clear, giving 0xfffffff3. An object with
    // only lang and translated leaves mask0 at -1 and takes the reflective path.
    if (mask0 == 0xfffffff3.toInt()) {
      // All defaulted args are present
      return PostTranslateResponseDto(
          lang = lang ?: throw Util.missingProperty("lang", "lang", reader),
          translated = translated ?: throw Util.missingProperty("translated", "translated", reader),
          cached = cached!!,
          detected_lang = detected_lang
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor for absent fields
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          PostTranslateResponseDto::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Boolean::class.javaPrimitiveType, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // Arguments follow the getDeclaredConstructor signature, ending with the mask and null for
      // the marker. Required fields still throw if absent.
      return localConstructor.newInstance(
          lang ?: throw Util.missingProperty("lang", "lang", reader),
          translated ?: throw Util.missingProperty("translated", "translated", reader),
          cached,
          detected_lang,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PostTranslateResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("lang")
    stringAdapter.toJson(writer, value_.lang)
    writer.name("translated")
    stringAdapter.toJson(writer, value_.translated)
    writer.name("cached")
    booleanAdapter.toJson(writer, value_.cached)
    writer.name("detected_lang")
    nullableStringAdapter.toJson(writer, value_.detected_lang)
    writer.endObject()
  }
}
