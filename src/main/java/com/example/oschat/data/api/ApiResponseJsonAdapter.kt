/*
 * Converts between JSON objects with the keys success, data, meta and error and ApiResponse
 * values, passing each field to a Moshi adapter obtained once in the constructor. Reading records
 * which optional keys appeared in a bit mask. When all of them appear it calls the constructor
 * directly; otherwise it calls a cached reflective constructor that fills in defaults. Writing
 * always emits all four names in the same order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.lang.reflect.Type

class ApiResponseJsonAdapter<T>(
  moshi: Moshi,
  types: Array<Type>,
) : JsonAdapter<ApiResponse<T>>() {
  init {
    // Exactly one type argument is accepted because the adapter for data is built from types[0].
    require(types.size == 1) {
      "TypeVariable mismatch: Expecting ${1} type for generic type variables [${"T"}], but received ${types.size}"
    }
  }
  /**
   * The order of these names sets the indices that selectName returns in fromJson: 0 success, 1
   * data, 2 meta, 3 error.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "data", "meta", "error")

  private val booleanAdapter: JsonAdapter<kotlin.Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "success")

  private val nullableTNullableAnyAdapter: JsonAdapter<T?> = moshi.adapter(types[0],
      emptySet(), "data")

  private val nullableMetaDtoAdapter: JsonAdapter<MetaDto?> = moshi.adapter(MetaDto::class.java,
      emptySet(), "meta")

  private val nullableApiErrorDtoAdapter: JsonAdapter<ApiErrorDto?> =
      moshi.adapter(ApiErrorDto::class.java, emptySet(), "error")

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("ApiResponse").append(')') }

  @Volatile
  private var constructorRef: Constructor<ApiResponse<T>>? = null

  override fun fromJson(reader: JsonReader): ApiResponse<T>? {
    var success: Boolean? = null
    var data: T? = null
    var meta: MetaDto? = null
    var error: ApiErrorDto? = null
    // Starts with every bit set. Bits 1, 2 and 3 are cleared when data, meta or error is read. Bit
    // 0 for success is never cleared, so success has no default.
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
          // A JSON null for success throws here, while a missing key is reported after the loop. A
          // repeated key overwrites the earlier value.
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
        }
        1 -> {
          data = nullableTNullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          meta = nullableMetaDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          error = nullableApiErrorDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffff1 has bits 1 to 3 cleared, so data, meta and error were all present. Example:
    // {"success":true,"data":5} leaves mask0 at 0xfffffffd, so the else branch runs and meta and
    // error take their defaults.
    if (mask0 == 0xfffffff1.toInt()) {
      return ApiResponse<T>(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        data = data,
        meta = meta,
        error = error
      )
    } else {
      // The constructor is looked up on first use and stored in constructorRef. The mask tells it
      // which arguments to replace with defaults, and the trailing null fills the marker
      // parameter.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ApiResponse<T>> = this.constructorRef ?:
          (ApiResponse::class.java as Class<ApiResponse<T>>).getDeclaredConstructor(Boolean::class.javaPrimitiveType,
              Any::class.java, MetaDto::class.java, ApiErrorDto::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      return localConstructor.newInstance(
          success ?: throw Util.missingProperty("success", "success", reader),
        data,
        meta,
        error,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ApiResponse<T>?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Null data, meta or error are still passed to their adapters; whether the name then appears
    // depends on the writer's serializeNulls setting.
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("data")
    nullableTNullableAnyAdapter.toJson(writer, value_.data)
    writer.name("meta")
    nullableMetaDtoAdapter.toJson(writer, value_.meta)
    writer.name("error")
    nullableApiErrorDtoAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
