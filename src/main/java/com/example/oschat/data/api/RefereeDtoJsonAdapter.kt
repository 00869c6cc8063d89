/*
 * Reads and writes RefereeDto as a JSON object with the keys username, created_at and status.
 * fromJson records which keys it has seen in mask0. If any key is absent, it builds the object
 * through the cached default-arguments constructor so that the declared defaults apply. username
 * and created_at may be missing from the JSON but may never be null.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RefereeDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RefereeDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("username", "created_at", "status")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "username")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "status")

  @Volatile
  private var constructorRef: Constructor<RefereeDto>? = null

  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("RefereeDto").append(')') }

  public override fun fromJson(reader: JsonReader): RefereeDto {
    var username: String? = null
    var created_at: String? = null
    var status: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null for username throws at once. An absent username key instead falls
          // back to the empty-string default.
          username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
              "username", reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          created_at = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created_at",
              "created_at", reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          status = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All three fields present: no defaults needed.
    if (mask0 == -8) {
      // Mask -8 means bits 0 to 2 are cleared. So both required strings were assigned non-null
      // values, and the !! operators cannot fail.
      return RefereeDto(
        username = username!!,
        created_at = created_at!!,
        status = status,
      )
    }
    // The parameter list is three String parameters, then the int mask, then the marker type,
    // which together form the synthetic default-arguments constructor. It is cached after the
    // first lookup.
    val localConstructor: Constructor<RefereeDto> = this.constructorRef ?:
        RefereeDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // Example: a body with only username gives mask0 = -2. Bits 1 and 2 stay set, so created_at
    // takes "" and status takes null.
    return localConstructor.newInstance(
        username,
        created_at,
        status,
        mask0,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RefereeDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("username")
    // username is never null, so it is always written, and an empty default round-trips as "".
    stringAdapter.toJson(writer, value_.username)
    writer.name("created_at")
    stringAdapter.toJson(writer, value_.created_at)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
