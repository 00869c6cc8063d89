/*
 * Converts MarkNotificationReadRequest to and from a JSON object with the keys id, type and
 * post_id, all nullable. fromJson clears one mask bit per key seen and skips unknown keys. When
 * all three keys appear, it uses the plain constructor; otherwise a cached reflective constructor
 * fills in defaults.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MarkNotificationReadRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<MarkNotificationReadRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "post_id")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "type")

  @Volatile
  private var constructorRef: Constructor<MarkNotificationReadRequest>? = null

  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("MarkNotificationReadRequest").append(')') }

  override fun fromJson(reader: JsonReader): MarkNotificationReadRequest {
    var id: Long? = null
    var type: String? = null
    var post_id: Long? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null clears the bit just as a value does. Because every declared default is
          // null, an explicit null and an absent key give the same field.
          id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          type = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // A repeated key overwrites the earlier value, and its bit simply stays cleared.
          post_id = nullableLongAdapter.fromJson(reader)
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
    // This branch runs only when all three keys appeared, with null values or not.
    if (mask0 == 0xfffffff8.toInt()) {
      return MarkNotificationReadRequest(
        id = id,
        type = type,
        post_id = post_id
      )
    } else {
      @Suppress("UNCHECKED_CAST") this.constructorRef =
          this.constructorRef ?:
          MarkNotificationReadRequest::class.java.getDeclaredConstructor(Long::class.javaObjectType,
          String::class.java, Long::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER)
      // Set bits in mask0 mark the absent keys, whose parameters then take their null defaults.
      return constructorRef!!.newInstance(
          id,
          type,
          post_id,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, `value_`: MarkNotificationReadRequest?) {
    // Null values need a nullSafe wrapper, so a bare null is rejected here.
    if (`value_` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    // A null field is written as JSON null or dropped with its key, depending on the writer's
    // serializeNulls setting.
    nullableLongAdapter.toJson(writer, `value_`.id)
    writer.name("type")
    nullableStringAdapter.toJson(writer, `value_`.type)
    writer.name("post_id")
    nullableLongAdapter.toJson(writer, `value_`.post_id)
    writer.endObject()
  }
}
