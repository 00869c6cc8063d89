/*
 * Converts between JSON objects and MembershipHistoryDto using Moshi, reading seven known keys and
 * skipping any others. fromJson records in a bitmask which keys were present. If all seven
 * arrived, it calls the primary constructor. Otherwise it calls the defaults constructor, found
 * once by reflection and cached, so absent keys take the DTO's default values. toJson always
 * writes all seven keys in a fixed order, using the string, nullable double and nullable string
 * adapters resolved from Moshi when the adapter is built.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class MembershipHistoryDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MembershipHistoryDto>() {
  /**
   * Key order matters: selectName returns the index into this list, and that index picks the
   * branch in fromJson and the mask bit to clear.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("package_slug", "package_name",
      "payment_method", "amount_dhahab", "amount_dollar", "note", "created_at")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "package_slug")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "amount_dhahab")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "note")

  /**
   * Volatile so that a constructor looked up on one thread is seen by other threads; concurrent
   * first calls may each look it up, and the last one stored is kept.
   */
  @Volatile
  private var constructorRef: Constructor<MembershipHistoryDto>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("MembershipHistoryDto").append(')') }

  override fun fromJson(reader: JsonReader): MembershipHistoryDto {
    var package_slug: String? = null
    var package_name: String? = null
    var payment_method: String? = null
    var amount_dhahab: Double? = null
    var amount_dollar: Double? = null
    var note: String? = null
    var created_at: String? = null
    // Every bit starts set, and reading key i clears bit i. For example, JSON without
    // payment_method leaves bit 2 set, ending as 0xffffff84.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          package_slug = stringAdapter.fromJson(reader)
          // A JSON null for a non-null field throws instead of falling back to the default; only
          // an absent key gets the default.
          if (package_slug == null) {
              throw Util.unexpectedNull("package_slug", "package_slug", reader)
          }
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          package_name = stringAdapter.fromJson(reader)
          if (package_name == null) {
              throw Util.unexpectedNull("package_name", "package_name", reader)
          }
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          payment_method = stringAdapter.fromJson(reader)
          if (payment_method == null) {
              throw Util.unexpectedNull("payment_method", "payment_method", reader)
          }
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          amount_dhahab = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          amount_dollar = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          note = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
          created_at = stringAdapter.fromJson(reader)
          if (created_at == null) {
              throw Util.unexpectedNull("created_at", "created_at", reader)
          }
          mask0 = mask0 and 0x00000040.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This holds only when bits 0 to 6 are all cleared, meaning all seven keys appeared, so every
    // !! below is satisfied.
    if (mask0 == 0xffffff80.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return MembershipHistoryDto(
        package_slug!!,
        package_name!!,
        payment_method!!,
        amount_dhahab,
        amount_dollar,
        note,
        created_at!!
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    val localConstructor: Constructor<MembershipHistoryDto> = this.constructorRef ?:
        MembershipHistoryDto::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, String::class.java, Double::class.javaObjectType,
        Double::class.javaObjectType, String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The mask tells the constructor which arguments to replace with their defaults, so the nulls
    // passed for absent keys are ignored. In the example above, payment_method becomes "dhahab".
    // The trailing null fills the marker parameter.
    return localConstructor.newInstance(
      package_slug,
      package_name,
      payment_method,
      amount_dhahab,
      amount_dollar,
      note,
      created_at,
      mask0,
      null
    )
  }

  /**
   * writer.name is called for every key even when the amount or note is null; whether a null value
   * is emitted is left to the writer's settings.
   */
  override fun toJson(writer: JsonWriter, value_: MembershipHistoryDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("package_slug")
    stringAdapter.toJson(writer, value_.package_slug)
    writer.name("package_name")
    stringAdapter.toJson(writer, value_.package_name)
    writer.name("payment_method")
    stringAdapter.toJson(writer, value_.payment_method)
    writer.name("amount_dhahab")
    nullableDoubleAdapter.toJson(writer, value_.amount_dhahab)
    writer.name("amount_dollar")
    nullableDoubleAdapter.toJson(writer, value_.amount_dollar)
    writer.name("note")
    nullableStringAdapter.toJson(writer, value_.note)
    writer.name("created_at")
    stringAdapter.toJson(writer, value_.created_at)
    writer.endObject()
  }
}
