/*
 * Converts PostCommentDto to and from JSON objects through Moshi. fromJson reads keys in any
 * order, matches each against the options table by index, and clears one bit of a mask per key
 * read. toJson always writes the ten keys in one fixed order. Per-type delegate adapters are
 * fetched from the Moshi instance once, at construction, and then reused. When some key is absent,
 * Kotlin's default-argument constructor is looked up reflectively once, cached, and given the mask
 * so that defaults fill the gaps.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("UNCHECKED_CAST")
public class PostCommentDtoJsonAdapter(moshi: Moshi) : JsonAdapter<PostCommentDto>() {
  /**
   * The position of each name here is what selectName returns, so this order must match the when
   * branches 0 to 9 and the mask bit each branch clears.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "post_id", "user_id",
      "username", "name", "avatar", "content", "parent_comment_id", "replies_count", "created_at")

  /**
   * Shared by id, post_id and user_id.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "username")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "avatar")

  /**
   * The boxed Long type lets a JSON null come back as null for parent_comment_id.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "parent_comment_id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "replies_count")

  /**
   * Volatile, so a constructor cached by one thread is visible to the others; two threads that
   * race both look it up and store an equal value.
   */
  @Volatile
  private var constructorRef: Constructor<PostCommentDto>? = null

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("PostCommentDto").append(')')
  }

  public override fun fromJson(reader: JsonReader): PostCommentDto {
    // These starting values are placeholders; only mask0 records whether a key was actually
    // present.
    var id: Long = 0L
    var post_id: Long = 0L
    var user_id: Long = 0L
    var username: String? = null
    var name: String? = null
    var avatar: String? = null
    var content: String? = null
    var parent_comment_id: Long? = null
    var replies_count: Int = 0
    var created_at: String? = null
    // All bits start set, and reading option i clears bit i; reading only id and content leaves
    // 0xffffffbe.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are skipped, so extra fields from the server do not fail the parse.
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null for a non-null field throws instead of falling back to the
          // default.
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          post_id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("post_id",
              "post_id", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          user_id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user_id",
              "user_id", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
              "username", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          // A null here is accepted and still clears the bit, so it counts as present.
          avatar = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content",
              "content", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          parent_comment_id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          replies_count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("replies_count",
              "replies_count", reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          created_at = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created_at",
              "created_at", reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
      }
    }
    reader.endObject()
    // This value means the low ten bits are all clear, so every key was read and each String local
    // was assigned non-null, which keeps the casts below from failing.
    if (mask0 == 0xfffffc00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return PostCommentDto(
          id = id,
          post_id = post_id,
          user_id = user_id,
          username = username as String,
          name = name as String,
          avatar = avatar,
          content = content as String,
          parent_comment_id = parent_comment_id,
          replies_count = replies_count,
          created_at = created_at as String
      )
    }
    // The looked-up signature is the ten parameters followed by an int mask and a marker; its
    // parameter types must match the data class exactly or the lookup throws.
    val localConstructor: Constructor<PostCommentDto> = this.constructorRef ?:
        PostCommentDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
        Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, String::class.java,
        String::class.java, String::class.java, String::class.java,
        Long::class.javaObjectType, Int::class.javaPrimitiveType, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // A set bit makes the constructor ignore the passed value and use the default; if only id is
    // missing, mask0 is 0xfffffc01 and id becomes 0L.
    return localConstructor.newInstance(
        id,
        post_id,
        user_id,
        username,
        name,
        avatar,
        content,
        parent_comment_id,
        replies_count,
        created_at,
        mask0,
        null
    )
  }

  /**
   * A null value is rejected; callers wrap the adapter with nullSafe() to write one.
   */
  public override fun toJson(writer: JsonWriter, value_: PostCommentDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("post_id")
    longAdapter.toJson(writer, value_.post_id)
    writer.name("user_id")
    longAdapter.toJson(writer, value_.user_id)
    writer.name("username")
    stringAdapter.toJson(writer, value_.username)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("avatar")
    // Whether a null avatar appears as a JSON null or is omitted depends on the writer's
    // serializeNulls setting.
    nullableStringAdapter.toJson(writer, value_.avatar)
    writer.name("content")
    stringAdapter.toJson(writer, value_.content)
    writer.name("parent_comment_id")
    nullableLongAdapter.toJson(writer, value_.parent_comment_id)
    writer.name("replies_count")
    intAdapter.toJson(writer, value_.replies_count)
    writer.name("created_at")
    stringAdapter.toJson(writer, value_.created_at)
    writer.endObject()
  }
}
