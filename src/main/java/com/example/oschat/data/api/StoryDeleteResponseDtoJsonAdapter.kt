/*
 * Reads and writes StoryDeleteResponseDto, whose single "deleted" field has a default. fromJson
 * records in mask0 whether that key appeared. If it did, it calls the primary constructor. If not,
 * it calls Kotlin's defaults constructor by reflection, caching it in constructorRef, so the data
 * class's own default applies.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class StoryDeleteResponseDtoJsonAdapter(moshi: Moshi) :
    JsonAdapter<StoryDeleteResponseDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("deleted")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "deleted")

  /**
   * Looked up lazily on first need, and concurrent first calls may each do the lookup with the
   * same result.
   */
  @Volatile
  private var constructorRef: Constructor<StoryDeleteResponseDto>? = null

  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("StoryDeleteResponseDto").append(')') }

  public override fun fromJson(reader: JsonReader): StoryDeleteResponseDto {
    // This false is only a placeholder. When the key is missing, it is passed with bit 0 still
    // set, so the constructor uses its default of true instead.
    var deleted: Boolean? = false
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          deleted = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deleted",
              "deleted", reader)
          // Clearing bit 0 marks the first constructor parameter as supplied.
          mask0 = mask0 and 0x00000001.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffe means only bit 0 was cleared, that is, "deleted" was read and no default is
    // needed.
    return if (mask0 == 0xfffffffe.toInt()) {
      StoryDeleteResponseDto(
          deleted = deleted!!
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      var localConstructor = constructorRef
      if (localConstructor == null) {
        localConstructor = StoryDeleteResponseDto::class.java.getDeclaredConstructor(Boolean::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      localConstructor.newInstance(
          deleted,
          mask0,
          /* DefaultConstructorMarker */ null)
    }
  }

  public override fun toJson(writer: JsonWriter, value_: StoryDeleteResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("deleted")
    booleanAdapter.toJson(writer, value_.deleted)
    writer.endObject()
  }
}
