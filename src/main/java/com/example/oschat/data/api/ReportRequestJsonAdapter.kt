/*
 * Reads and writes ReportRequest as a JSON object with the keys type, id, reason and description.
 * fromJson collects values in any order, skips unknown keys, and tracks in mask0 whether
 * description, the only defaulted parameter, appeared. The keys type, id and reason must be
 * present and non-null. The object is built directly when description was read, and otherwise
 * through a cached reflective constructor that applies the empty-string default.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReportRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ReportRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "id", "reason",
      "description")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  @Volatile
  private var constructorRef: Constructor<ReportRequest>? = null

  override fun toString(): String = "GeneratedJsonAdapter(" + "ReportRequest" + ")"

  override fun fromJson(reader: JsonReader): ReportRequest {
    var type: String? = null
    var id: Long? = null
    var reason: String? = null
    var description: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for an unlisted key, which is skipped
      // together with its value.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
        }
        1 -> {
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        2 -> {
          reason = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reason", "reason",
              reader)
        }
        3 -> {
          description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
              "description", reader)
          // This clears bit 3, the position of description among the constructor parameters.
          mask0 = mask0 and 0xfffffff7.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffff7 differs from -1 only in bit 3, so equality means description was read; for
    // example, {'type':'user','id':5,'reason':'spam'} leaves mask0 at -1 and takes the reflective
    // branch.
    if (mask0 == 0xfffffff7.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ReportRequest(
          type = type ?: throw Util.missingProperty("type", "type", reader),
          id = id ?: throw Util.missingProperty("id", "id", reader),
          reason = reason ?: throw Util.missingProperty("reason", "reason", reader),
          description = description as String
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ReportRequest> = this.constructorRef ?:
          ReportRequest::class.java.getDeclaredConstructor(String::class.java,
          Long::class.javaPrimitiveType, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Because bit 3 is still set, the constructor replaces the null description with its
      // declared empty default, while the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          type ?: throw Util.missingProperty("type", "type", reader),
          id ?: throw Util.missingProperty("id", "id", reader),
          reason ?: throw Util.missingProperty("reason", "reason", reader),
          description,
          mask0,
          null
      )
    }
  }

  /**
   * All four keys are written in declaration order, and description is included even when it is
   * empty.
   */
  override fun toJson(writer: JsonWriter, value_: ReportRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("reason")
    stringAdapter.toJson(writer, value_.reason)
    writer.name("description")
    stringAdapter.toJson(writer, value_.description)
    writer.endObject()
  }
}
