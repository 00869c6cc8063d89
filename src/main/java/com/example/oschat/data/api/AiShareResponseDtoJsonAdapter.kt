/*
 * Converts AiShareResponseDto to and from JSON with Moshi, using the same scheme as the model
 * adapter. Keys are matched by index, each key seen clears a mask bit, and the mask picks either
 * the direct constructor or the cached defaults-aware one. Output always lists shared, share_token
 * and share_path in that order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AiShareResponseDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AiShareResponseDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("shared", "share_token",
      "share_path")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "shared")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "share_token")

  @Volatile
  private var constructorRef: Constructor<AiShareResponseDto>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("AiShareResponseDto").append(')') }

  @Suppress("UNCHECKED_CAST")
  override fun fromJson(reader: JsonReader): AiShareResponseDto {
    // The false seed matters only when the key is present; if shared is absent, its mask bit stays
    // set and the constructor uses the declared default true instead.
    var shared: Boolean? = false
    var share_token: String? = null
    var share_path: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for shared throws, while nulls for the two string fields are accepted as
          // they are.
          shared = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("shared",
              "shared", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          share_token = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          share_path = nullableStringAdapter.fromJson(reader)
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
    // 0xfffffff8 means bits 0 to 2 are all cleared, so all three keys appeared.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return AiShareResponseDto(
        shared = shared!!,
        share_token = share_token,
        share_path = share_path
      )
    }
    // This expects Boolean, two Strings, the Int mask and the marker, matching the defaults-aware
    // constructor of the data class.
    val localConstructor: Constructor<AiShareResponseDto> = this.constructorRef ?:
        AiShareResponseDto::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
        String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Example: JSON containing only share_token gives mask 0xfffffffd, so set bits 0 and 2 produce
    // shared true and share_path null.
    return localConstructor.newInstance(shared, share_token, share_path, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value_: AiShareResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("shared")
    booleanAdapter.toJson(writer, value_.shared)
    writer.name("share_token")
    nullableStringAdapter.toJson(writer, value_.share_token)
    writer.name("share_path")
    nullableStringAdapter.toJson(writer, value_.share_path)
    writer.endObject()
  }
}
