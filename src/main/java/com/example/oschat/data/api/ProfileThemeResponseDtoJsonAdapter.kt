/*
 * Converts ProfileThemeResponseDto to and from JSON, handing the nested object to Moshi's
 * ProfileThemeDto adapter. fromJson tracks in mask0 whether "profile_theme" appeared, then calls
 * either the direct constructor or the reflective default-filling one. The reflective constructor
 * is cached in constructorRef after its first lookup.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProfileThemeResponseDtoJsonAdapter(moshi: Moshi) :
    JsonAdapter<ProfileThemeResponseDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("profile_theme")

  private val nullableProfileThemeDtoAdapter: JsonAdapter<ProfileThemeDto?> =
      moshi.adapter(ProfileThemeDto::class.java, emptySet(), "profile_theme")

  @Volatile
  private var constructorRef: Constructor<ProfileThemeResponseDto>? = null

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("ProfileThemeResponseDto").append(')') }

  override fun fromJson(reader: JsonReader): ProfileThemeResponseDto {
    var profile_theme: ProfileThemeDto? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // Unlike the theme's own string fields, an explicit null is accepted here and stored as
          // null, and the bit is still cleared because the key was seen.
          profile_theme = nullableProfileThemeDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0x0000001.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, with {} mask0 stays -1, so the reflective constructor runs with bit 0 set and
    // profile_theme takes its null default, the same result as an explicit null.
    return if (mask0 == 0xfffffffe.toInt()) {
      ProfileThemeResponseDto(
        profile_theme = profile_theme
      )
    } else {
      val localConstructor: Constructor<ProfileThemeResponseDto> = this.constructorRef ?:
          ProfileThemeResponseDto::class.java.getDeclaredConstructor(ProfileThemeDto::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      localConstructor.newInstance(
          profile_theme,
          mask0,
          null
      )
    }
  }

  /**
   * The "profile_theme" name is always written, and its value, possibly null, goes to the nested
   * adapter.
   */
  override fun toJson(writer: JsonWriter, value_: ProfileThemeResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("profile_theme")
    nullableProfileThemeDtoAdapter.toJson(writer, value_.profile_theme)
    writer.endObject()
  }
}
