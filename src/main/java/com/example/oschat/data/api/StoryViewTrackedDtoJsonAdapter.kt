/*
 * Reads and writes StoryViewTrackedDto, which has a single defaulted property. fromJson records in
 * a one-bit mask whether the tracked key appeared. It then builds the object directly, or through
 * the cached defaults constructor so that a missing flag falls back to true.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StoryViewTrackedDtoJsonAdapter(moshi: Moshi) : JsonAdapter<StoryViewTrackedDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("tracked")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "tracked")

  @Volatile
  private var constructorRef: Constructor<StoryViewTrackedDto>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("StoryViewTrackedDto").append(')') }

  override fun fromJson(reader: JsonReader): StoryViewTrackedDto {
    // This value is only a placeholder that the constructor ignores when tracked is absent. So {}
    // yields tracked = true, while {"tracked":false} yields false.
    var tracked: Boolean? = false
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for tracked throws rather than falling back to the default.
          tracked = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tracked",
              "tracked", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Bit 0 cleared means tracked was read, so the direct call can use the value that was parsed.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are present.
      return StoryViewTrackedDto(
        tracked = tracked!!
      )
    }
    // We have to use the constructor; there is at least one parameter absent.
    val localConstructor: Constructor<StoryViewTrackedDto> = this.constructorRef ?:
        StoryViewTrackedDto::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // The constructor takes the flag, the mask and a null marker, and a set bit 0 makes it use the
    // default true.
    return localConstructor.newInstance(
        tracked,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: StoryViewTrackedDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tracked")
    booleanAdapter.toJson(writer, value_.tracked)
    writer.endObject()
  }
}
