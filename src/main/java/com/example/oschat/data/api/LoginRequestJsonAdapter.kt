/*
 * Converts LoginRequest objects to and from JSON objects with the keys username, password,
 * device_type, device_id and device_label. fromJson reads the keys in any order into locals and
 * records in a bit mask which defaultable parameters appeared. It then builds the object through
 * the plain constructor, or, if some were absent, through a constructor found by reflection that
 * fills in defaults and is cached across calls. toJson always writes all five keys in a fixed
 * order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LoginRequestJsonAdapter(moshi: Moshi) : JsonAdapter<LoginRequest>() {
  /**
   * selectName returns indexes 0 to 4 in this key order, so the when branches in fromJson must
   * match it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("username", "password",
      "device_type", "device_id", "device_label")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "username")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "device_id")

  /**
   * This is looked up on the first body that lacks a defaultable key. Two threads racing here only
   * repeat the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<LoginRequest>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("LoginRequest").append(')') }

  override fun fromJson(reader: JsonReader): LoginRequest {
    var username: String? = null
    var password: String? = null
    var device_type: String? = null
    var device_id: String? = null
    var device_label: String? = null
    // All bits start set. Clearing bit 2, 3 or 4 marks device_type, device_id or device_label as
    // present. Username and password are never tracked and must appear.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null fails at once here rather than counting as missing.
          username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
              "username", reader)
        }
        1 -> {
          password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
              "password", reader)
        }
        2 -> {
          device_type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("device_type",
              "device_type", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          device_id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          device_label = nullableStringAdapter.fromJson(reader)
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
    // 0xffffffe3 is -1 with only bits 2 to 4 cleared, so all three defaultable keys were read. The
    // cast on device_type then holds because bit 2 is cleared only after a non-null read. For
    // example, a body lacking device_label gives 0xfffffff3 and takes the else branch.
    if (mask0 == 0xffffffe3.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return LoginRequest(
        username = username ?: throw Util.missingProperty("username", "username", reader),
        password = password ?: throw Util.missingProperty("password", "password", reader),
        device_type = device_type as String,
        device_id = device_id,
        device_label = device_label
      )
    } else {
      // The trailing Int and marker parameters select the constructor that substitutes each
      // parameter's default wherever its mask bit is still set.
      @Suppress("UNCHECKED_CAST") this.constructorRef =
          this.constructorRef ?:
          LoginRequest::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER)
      // A missing username or password still throws here. device_type may be passed as null
      // because its set bit makes the constructor use the default instead.
      return constructorRef!!.newInstance(
          username ?: throw Util.missingProperty("username", "username", reader),
          password ?: throw Util.missingProperty("password", "password", reader),
          device_type,
          device_id,
          device_label,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, `value_`: LoginRequest?) {
    // Null values need a nullSafe wrapper, so a bare null is rejected here.
    if (`value_` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("username")
    stringAdapter.toJson(writer, `value_`.username)
    writer.name("password")
    stringAdapter.toJson(writer, `value_`.password)
    writer.name("device_type")
    stringAdapter.toJson(writer, `value_`.device_type)
    // A null device_id is written as JSON null, or dropped along with its key, according to the
    // writer's serializeNulls setting.
    writer.name("device_id")
    nullableStringAdapter.toJson(writer, `value_`.device_id)
    writer.name("device_label")
    nullableStringAdapter.toJson(writer, `value_`.device_label)
    writer.endObject()
  }
}
