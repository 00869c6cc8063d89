/*
 * Converts StoryGroupDto to and from JSON. fromJson reads the object key by key into nullable
 * locals and passes each value to a per-type adapter obtained from Moshi once, at construction. It
 * also records in mask0 which of the four defaulted fields appeared. A missing required field
 * throws missingProperty on either construction path. When every defaulted field was present, it
 * calls the primary constructor. Otherwise it looks up Kotlin's defaults constructor by reflection
 * and passes it mask0, so absent fields take the class's defaults. toJson always writes all seven
 * keys in declared order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class StoryGroupDtoJsonAdapter(moshi: Moshi) : JsonAdapter<StoryGroupDto>() {
  /**
   * This order sets the selectName indices used below, and each index also equals the constructor
   * parameter position whose bit (1 shl index) is cleared in mask0.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("user_id", "username", "name",
      "avatar", "is_verified", "has_unseen", "stories")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "user_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "username")

  /**
   * Kept separate from stringAdapter because avatar accepts JSON null, which the non-null adapters
   * reject with unexpectedNull.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "avatar")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "is_verified")

  /**
   * Built from the parameterized type List<StoryItemDto> so that each element is read by the
   * adapter Moshi supplies for StoryItemDto.
   */
  private val listOfStoryItemDtoAdapter: JsonAdapter<List<StoryItemDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, StoryItemDto::class.java),
      emptySet(), "stories")

  @Volatile
  private var constructorRef: Constructor<StoryGroupDto>? = null

  /**
   * 35 is the length of "GeneratedJsonAdapter(StoryGroupDto)": 21 + 13 + 1.
   */
  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("StoryGroupDto").append(')') }

  public override fun fromJson(reader: JsonReader): StoryGroupDto {
    var user_id: Long? = null
    var username: String? = null
    var name: String? = null
    var avatar: String? = null
    var is_verified: Boolean? = false
    var has_unseen: Boolean? = false
    var stories: List<StoryItemDto>? = null
    // Starts with every bit set, and any bit still set after reading tells the defaults
    // constructor to use that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> user_id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user_id",
            "user_id", reader)
        1 -> username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
            "username", reader)
        2 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        3 -> {
          // An explicit JSON null is stored and still clears bit 3, so it counts as supplied.
          avatar = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          is_verified = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_verified",
              "is_verified", reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          has_unseen = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("has_unseen",
              "has_unseen", reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
          stories = listOfStoryItemDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stories",
              "stories", reader)
          mask0 = mask0 and 0x00000040.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff87 has bits 3 to 6 (0x08, 0x10, 0x20, 0x40) cleared, meaning all four defaulted
    // fields were read. For example, a body without "stories" leaves 0x40 set and gives
    // 0xffffffc7. That takes the reflective path, where stories is passed as null and replaced by
    // an empty list.
    return if (mask0 == 0xffffff87.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      StoryGroupDto(
          user_id = user_id ?: throw Util.missingProperty("user_id", "user_id", reader),
          username = username ?: throw Util.missingProperty("username", "username", reader),
          name = name ?: throw Util.missingProperty("name", "name", reader),
          avatar = avatar,
          is_verified = is_verified!!,
          has_unseen = has_unseen!!,
          stories = stories!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      var localConstructor = constructorRef
      if (localConstructor == null) {
        // These parameter types must match the defaults constructor exactly: primitives for Long
        // and Boolean, then the Int mask and the marker type.
        localConstructor = StoryGroupDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
            String::class.java, String::class.java, String::class.java,
            Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
            List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { constructorRef = it }
      }
      localConstructor.newInstance(
          user_id ?: throw Util.missingProperty("user_id", "user_id", reader),
          username ?: throw Util.missingProperty("username", "username", reader),
          name ?: throw Util.missingProperty("name", "name", reader),
          avatar,
          is_verified,
          has_unseen,
          stories,
          mask0,
          /* DefaultConstructorMarker */ null)
    }
  }

  /**
   * Writes every field, with no record of whether a value came from a default.
   */
  public override fun toJson(writer: JsonWriter, value_: StoryGroupDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("user_id")
    longAdapter.toJson(writer, value_.user_id)
    writer.name("username")
    stringAdapter.toJson(writer, value_.username)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value_.avatar)
    writer.name("is_verified")
    booleanAdapter.toJson(writer, value_.is_verified)
    writer.name("has_unseen")
    booleanAdapter.toJson(writer, value_.has_unseen)
    writer.name("stories")
    listOfStoryItemDtoAdapter.toJson(writer, value_.stories)
    writer.endObject()
  }
}
