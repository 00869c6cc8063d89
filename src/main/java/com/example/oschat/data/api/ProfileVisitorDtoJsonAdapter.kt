/*
 * Converts ProfileVisitorDto to and from JSON using three shared adapters: a primitive long for
 * id, a non-null string for username, and a nullable string for name, avatar and last_visit.
 * fromJson reads keys in any order, skips unknown ones, and clears one mask0 bit for each key it
 * sees. Once the object closes, it calls the constructor directly if all five keys appeared;
 * otherwise the cached reflective constructor fills the rest from defaults. toJson writes all five
 * names in a fixed order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProfileVisitorDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ProfileVisitorDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "username", "name",
      "avatar", "last_visit")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "username")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  @Volatile
  private var constructorRef: Constructor<ProfileVisitorDto>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ProfileVisitorDto").append(')') }

  override fun fromJson(reader: JsonReader): ProfileVisitorDto {
    // This starts at 0L rather than null, and when "id" is missing the reflective path ignores the
    // value because bit 0 stays set.
    var id: Long? = 0L
    var username: String? = null
    var name: String? = null
    var avatar: String? = null
    var last_visit: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // id and username reject an explicit JSON null, while name, avatar and last_visit accept
          // it.
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0x0000001.inv()
        }
        1 -> {
          username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
              "username", reader)
          mask0 = mask0 and 0x0000002.inv()
        }
        2 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x0000004.inv()
        }
        3 -> {
          avatar = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x0000008.inv()
        }
        4 -> {
          last_visit = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x0000010.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 has its low five bits cleared, one per field. For example,
    // {"id":7,"username":"a"} leaves mask0 at 0xfffffffc, so bits 2 to 4 make name, avatar and
    // last_visit default to null.
    return if (mask0 == 0xffffffe0.toInt()) {
      ProfileVisitorDto(
        id = id!!,
        username = username as String,
        name = name,
        avatar = avatar,
        last_visit = last_visit
      )
    } else {
      // The parameter order must match the data class: the five fields first, then the Int mask,
      // then the marker, which is passed as null.
      val localConstructor: Constructor<ProfileVisitorDto> = this.constructorRef ?:
          ProfileVisitorDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      localConstructor.newInstance(
          id,
          username,
          name,
          avatar,
          last_visit,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ProfileVisitorDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("username")
    stringAdapter.toJson(writer, value_.username)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value_.avatar)
    writer.name("last_visit")
    nullableStringAdapter.toJson(writer, value_.last_visit)
    writer.endObject()
  }
}
