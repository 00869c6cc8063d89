/*
 * Reads and writes AuthData as a JSON object with keys user and token. It hands the user value to
 * a UserDto adapter taken from the same Moshi instance and the token to a String adapter. fromJson
 * accepts the keys in any order and skips unknown ones, and toJson always writes both.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AuthDataJsonAdapter(moshi: Moshi) : JsonAdapter<AuthData>() {

  private val options: JsonReader.Options = JsonReader.Options.of("user", "token")

  private val userDtoAdapter: JsonAdapter<UserDto> = moshi.adapter(UserDto::class.java, emptySet(),
      "user")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "token")

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("AuthData").append(')')
      }

  override fun fromJson(reader: JsonReader): AuthData {
    var user: UserDto? = null
    var token: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          user = userDtoAdapter.fromJson(reader)
          // An explicit null for either key is an error, reported through unexpectedNull.
          if (user == null) {
            throw Util.unexpectedNull("user", "user", reader)
          }
        }
        1 -> {
          token = stringAdapter.fromJson(reader)
          if (token == null) {
            throw Util.unexpectedNull("token", "token", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Neither property has a default, so a key missing from the object fails here with
    // missingProperty, after the whole object has been consumed.
    if (user == null) {
      throw Util.missingProperty("user", "user", reader)
    }
    if (token == null) {
      throw Util.missingProperty("token", "token", reader)
    }
    return AuthData(
        user = user,
        token = token
    )
  }

  override fun toJson(writer: JsonWriter, value_: AuthData?) {
    // Null input is refused, and callers needing null support wrap the adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("user")
    userDtoAdapter.toJson(writer, value_.user)
    writer.name("token")
    stringAdapter.toJson(writer, value_.token)
    writer.endObject()
  }
}
