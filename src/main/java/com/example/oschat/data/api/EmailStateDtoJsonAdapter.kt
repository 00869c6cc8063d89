/*
 * Converts EmailStateDto to and from JSON with six optional keys, passing each value to a String,
 * Boolean or EmailPendingDto adapter fetched from Moshi once. fromJson reads keys in any order and
 * records in a bitmask which ones appeared. It then builds the object with the plain constructor
 * when all six were present, or else through a cached default-argument constructor that fills in
 * the rest. toJson writes the same six keys in a fixed order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EmailStateDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<EmailStateDto>() {
  /**
   * Position in this list is what selectName returns, so the order must match the when branches
   * below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("email", "verified",
      "email_verified", "email_verified_at", "pending", "email_pending")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "email")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "verified")

  private val nullableEmailPendingDtoAdapter: JsonAdapter<EmailPendingDto?> =
      moshi.adapter(EmailPendingDto::class.java, emptySet(), "pending")

  @Volatile
  private var constructorRef: Constructor<EmailStateDto>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("EmailStateDto").append(')') }

  override fun fromJson(reader: JsonReader): EmailStateDto {
    var email: String? = null
    var verified: Boolean? = null
    var email_verified: Boolean? = null
    var email_verified_at: String? = null
    var pending: EmailPendingDto? = null
    var email_pending: EmailPendingDto? = null
    // Every bit starts set, and each key that is read clears its own bit (email is bit 0 through
    // email_pending at bit 5); a bit still set later means that parameter takes its default. An
    // explicit JSON null still clears the bit, so null overrides the default.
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
          email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          verified = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          email_verified = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }
        3 -> {
          email_verified_at = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (8.inv())
        }
        4 -> {
          pending = nullableEmailPendingDtoAdapter.fromJson(reader)
          mask0 = mask0 and (16.inv())
        }
        5 -> {
          email_pending = nullableEmailPendingDtoAdapter.fromJson(reader)
          mask0 = mask0 and (32.inv())
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // 0xffffffc0 has only the low six bits clear, meaning all six keys were read; for example, a
    // body with just email and verified leaves mask0 at 0xfffffffc and falls through to the
    // constructor below.
    if (mask0 == 0xffffffc0.toInt()) {
      return EmailStateDto(
        email = email,
        verified = verified,
        email_verified = email_verified,
        email_verified_at = email_verified_at,
        pending = pending,
        email_pending = email_pending
      )
    }
    // Found by reflection on first use and cached in the volatile field, though concurrent first
    // calls may each look it up. Its trailing Int and marker parameters take mask0 and null.
    val localConstructor = constructorRef ?:
        EmailStateDto::class.java.getDeclaredConstructor(String::class.java,
        Boolean::class.javaObjectType, Boolean::class.javaObjectType, String::class.java,
        EmailPendingDto::class.java, EmailPendingDto::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
    return localConstructor.newInstance(
        email,
        verified,
        email_verified,
        email_verified_at,
        pending,
        email_pending,
        mask0,
        null
    )
  }

  /**
   * Null input throws instead of writing JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: EmailStateDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("verified")
    nullableBooleanAdapter.toJson(writer, value_.verified)
    writer.name("email_verified")
    nullableBooleanAdapter.toJson(writer, value_.email_verified)
    writer.name("email_verified_at")
    nullableStringAdapter.toJson(writer, value_.email_verified_at)
    writer.name("pending")
    nullableEmailPendingDtoAdapter.toJson(writer, value_.pending)
    writer.name("email_pending")
    nullableEmailPendingDtoAdapter.toJson(writer, value_.email_pending)
    writer.endObject()
  }
}
