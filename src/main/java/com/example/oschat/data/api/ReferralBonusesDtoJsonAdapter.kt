/*
 * Converts ReferralBonusesDto to and from a JSON object with four integer keys. fromJson marks
 * each key it reads in a bit mask. When any key was absent it builds the object through the data
 * class's defaults constructor, which it looks up once and caches; otherwise it calls the
 * constructor directly. toJson always writes all four keys.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReferralBonusesDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ReferralBonusesDto>() {
  /**
   * The key order here fixes the indexes selectName returns: 0 initial, 1 full, 2 referee, 3
   * require_days, and -1 for any key not listed.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("initial", "full", "referee",
      "require_days")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "initial")

  @Volatile
  private var constructorRef: Constructor<ReferralBonusesDto>? = null

  override fun fromJson(reader: JsonReader): ReferralBonusesDto {
    var initial: Int? = 0
    var full: Int? = 0
    var referee: Int? = 0
    // These placeholders are ignored for absent keys, because the defaults constructor substitutes
    // the declared defaults, so require_days becomes 7, not 0.
    var require_days: Int? = 0
    // All bits start set, and bit n is cleared when the key with index n is read; a repeated key
    // just overwrites the earlier value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          initial = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("initial", "initial",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          full = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("full", "full", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          referee = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("referee", "referee",
              reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          require_days = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("require_days",
              "require_days", reader)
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
    // Example: the JSON {initial:5, full:10} leaves mask 0xfffffffc, not 0xfffffff0, so the
    // reflective path runs and yields referee 0 and require_days 7.
    return if (mask0 == 0xfffffff0.toInt()) {
      // All parameters default values are present: invoke the constructor directly.
      ReferralBonusesDto(
        initial = initial!!,
        full = full!!,
        referee = referee!!,
        require_days = require_days!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      val localConstructor: Constructor<ReferralBonusesDto> = this.constructorRef ?:
          ReferralBonusesDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      // Arguments follow the constructor's order: the four values, then the mask telling which
      // defaults to apply, then null for the marker parameter.
      localConstructor.newInstance(
        initial,
        full,
        referee,
        require_days,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ReferralBonusesDto?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("initial")
    intAdapter.toJson(writer, value.initial)
    writer.name("full")
    intAdapter.toJson(writer, value.full)
    writer.name("referee")
    intAdapter.toJson(writer, value.referee)
    writer.name("require_days")
    intAdapter.toJson(writer, value.require_days)
    writer.endObject()
  }

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("ReferralBonusesDto").append(')')
    }
}
