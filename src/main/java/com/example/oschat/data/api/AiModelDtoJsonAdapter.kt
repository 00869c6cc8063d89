/*
 * Converts AiModelDto to and from JSON with Moshi. Reading walks the object key by key, hands each
 * matched name to a per-type adapter and clears that field's bit in a mask. Afterwards the mask
 * decides whether to call the constructor directly or to call the defaults-aware constructor,
 * cached after lookup, which fills in the missing fields. Writing emits all five keys in a fixed
 * order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AiModelDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AiModelDto>() {
  /**
   * The position of each name here is the index selectName returns, so the when branches below
   * must follow this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "provider",
      "cost_per_message", "daily_limit")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "provider")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "cost_per_message")

  /**
   * This is looked up on the first object that lacks a key, then reused; concurrent readers may
   * each do the lookup and store the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<AiModelDto>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("AiModelDto").append(')') }

  @Suppress("UNCHECKED_CAST")
  override fun fromJson(reader: JsonReader): AiModelDto {
    var id: Long? = 0L
    var name: String? = null
    var provider: String? = null
    var cost_per_message: Int? = 0
    var daily_limit: Int? = 0
    // Bits 0 to 4 stand for id, name, provider, cost_per_message and daily_limit in that order; a
    // set bit means the key was absent and its declared default applies.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for a non-nullable field throws instead of falling back to the
          // default; a repeated key simply overwrites the earlier value.
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          provider = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          cost_per_message = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("cost_per_message", "cost_per_message", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          daily_limit = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("daily_limit",
              "daily_limit", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 is -1 with its low five bits cleared, so every key was seen and no default is
    // needed.
    if (mask0 == 0xffffffe0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return AiModelDto(
        id = id!!,
        name = name!!,
        provider = provider,
        cost_per_message = cost_per_message!!,
        daily_limit = daily_limit!!
      )
    }
    // The parameter types must match the data class fields in order, followed by the Int mask and
    // the marker type, or the lookup fails.
    val localConstructor: Constructor<AiModelDto> = this.constructorRef ?:
        AiModelDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
        String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Example: input holding only id and name leaves mask 0xfffffffc, so set bits 2 to 4 make
    // provider null and both counts 0, ignoring the local values passed for them.
    return localConstructor.newInstance(
      id,
      name,
      provider,
      cost_per_message,
      daily_limit,
      mask0,
      /*DefaultConstructorMarker*/ null
    )
  }

  override fun toJson(writer: JsonWriter, value_: AiModelDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("provider")
    nullableStringAdapter.toJson(writer, value_.provider)
    writer.name("cost_per_message")
    intAdapter.toJson(writer, value_.cost_per_message)
    writer.name("daily_limit")
    intAdapter.toJson(writer, value_.daily_limit)
    writer.endObject()
  }
}
