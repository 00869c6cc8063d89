/*
 * Converts RegisterRequest to and from a JSON object with twelve string keys. fromJson reads keys
 * in any order into local nullables and skips unknown ones. It records in mask0 which defaulted
 * parameters (indexes 4 to 11) appeared, then builds the object directly when all of them did, or
 * through a reflective defaults constructor otherwise. The options list, the bit positions and the
 * constructor parameter order must stay aligned.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RegisterRequestJsonAdapter(moshi: Moshi) : JsonAdapter<RegisterRequest>() {
  /**
   * Each name's index here is both the value selectName returns and the bit position used in
   * mask0, so reordering or inserting a name shifts both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("username",
      "email", "password", "first_name", "last_name", "gender", "country", "birth_date",
      "ref_code", "device_type", "device_id", "device_label")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "username")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "last_name")

  /**
   * The defaults constructor is looked up by reflection on the first fromJson call that needs it
   * and reused afterwards; concurrent first calls at worst repeat the lookup and store the same
   * constructor.
   */
  @Volatile
  private var constructorRef: Constructor<RegisterRequest>? = null

  override fun toString(): String = "GeneratedJsonAdapter(" + "RegisterRequest" + ")"

  override fun fromJson(reader: JsonReader): RegisterRequest {
    var username: String? = null
    var email: String? = null
    var password: String? = null
    var first_name: String? = null
    var last_name: String? = null
    var gender: String? = null
    var country: String? = null
    var birth_date: String? = null
    var ref_code: String? = null
    var device_type: String? = null
    var device_id: String? = null
    var device_label: String? = null
    // Each bit stands for the constructor parameter at the same index, and a set bit means that
    // value is absent. Starting at -1 sets all 32 bits, and each defaulted key that appears clears
    // its bit; for example, 0xffffffef clears bit 4 for last_name.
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
          // Required keys clear no bit: their absence is caught after endObject, while an explicit
          // JSON null fails here at once.
          username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
              "username", reader)
        }
        1 -> {
          email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email",
              reader)
        }
        2 -> {
          password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
              "password", reader)
        }
        3 -> {
          first_name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("first_name",
              "first_name", reader)
        }
        4 -> {
          last_name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          gender = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          country = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          birth_date = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          ref_code = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          device_type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("device_type",
              "device_type", reader)
          // device_type rejects JSON null like a required key, yet it clears bit 9 like a
          // defaulted one, so an absent device_type falls back to the class default instead of
          // raising an error.
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          device_id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          device_label = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffff00f has exactly bits 4 to 11 cleared, so this branch runs only when all eight
    // defaulted keys were read; an object without gender leaves bit 5 set and takes the reflective
    // branch.
    if (mask0 == 0xfffff00f.toInt()) {
      if (username == null) {
        throw Util.missingProperty("username", "username", reader)
      }

      if (email == null) {
        throw Util.missingProperty("email", "email", reader)
      }

      if (password == null) {
        throw Util.missingProperty("password", "password", reader)
      }

      if (first_name == null) {
        throw Util.missingProperty("first_name", "first_name", reader)
      }

      // device_type is non-null here because bit 9 is cleared only after a non-null read.
      return RegisterRequest(
          username,
          email,
          password,
          first_name,
          last_name,
          gender,
          country,
          birth_date,
          ref_code,
          device_type as String,
          device_id,
          device_label
      )
    } else {
      // The parameter types are the twelve Strings, then the Int mask and the marker type; any
      // change to the class's parameters must be mirrored here.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<RegisterRequest> = this.constructorRef ?:
          RegisterRequest::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // mask0 fills the Int slot, so each still-set bit makes the constructor replace that null
      // placeholder with the declared default; the trailing null fills the marker slot.
      return localConstructor.newInstance(
          username ?: throw Util.missingProperty("username", "username", reader),
          email ?: throw Util.missingProperty("email", "email", reader),
          password ?: throw Util.missingProperty("password", "password", reader),
          first_name ?: throw Util.missingProperty("first_name", "first_name", reader),
          last_name,
          gender,
          country,
          birth_date,
          ref_code,
          device_type,
          device_id,
          device_label,
          mask0,
          null
      )
    }
  }

  /**
   * Every key is written, including nullable ones holding null, and whether those names appear
   * depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: RegisterRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("username")
    stringAdapter.toJson(writer, value_.username)
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.name("password")
    stringAdapter.toJson(writer, value_.password)
    writer.name("first_name")
    stringAdapter.toJson(writer, value_.first_name)
    writer.name("last_name")
    nullableStringAdapter.toJson(writer, value_.last_name)
    writer.name("gender")
    nullableStringAdapter.toJson(writer, value_.gender)
    writer.name("country")
    nullableStringAdapter.toJson(writer, value_.country)
    writer.name("birth_date")
    nullableStringAdapter.toJson(writer, value_.birth_date)
    writer.name("ref_code")
    nullableStringAdapter.toJson(writer, value_.ref_code)
    writer.name("device_type")
    stringAdapter.toJson(writer, value_.device_type)
    writer.name("device_id")
    nullableStringAdapter.toJson(writer, value_.device_id)
    writer.name("device_label")
    nullableStringAdapter.toJson(writer, value_.device_label)
    writer.endObject()
  }
}
