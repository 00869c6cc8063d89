/*
 * Converts DislikeResponseDto to and from JSON with Moshi through Long, Boolean and Int adapters.
 * fromJson accepts keys in any order and skips unknown ones. It requires post_id and disliked, and
 * tracks only dislikes_count in its bitmask because that is the only field with a default. The
 * mask chooses between the primary constructor and a cached default-argument constructor.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class DislikeResponseDtoJsonAdapter(moshi: Moshi) : JsonAdapter<DislikeResponseDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("post_id", "disliked",
            "dislikes_count")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType,
            emptySet(), "post_id")

    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(), "disliked")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
            emptySet(), "dislikes_count")

    @Volatile
    private var constructorRef: Constructor<DislikeResponseDto>? = null

    override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("DislikeResponseDto").append(')') }

    override fun fromJson(reader: JsonReader): DislikeResponseDto {
        // The required fields start null so their absence can be detected after the loop;
        // dislikesCount starts at 0 because it may be passed to a primitive int parameter.
        var postId: Long? = null
        var disliked: Boolean? = null
        var dislikesCount: Int? = 0
        // Only bit 4 is used here, cleared when dislikes_count is read; the required fields never
        // touch the mask.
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
                    postId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("post_id",
                            "post_id", reader)
                }
                1 -> {
                    disliked = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("disliked",
                            "disliked", reader)
                }
                2 -> {
                    dislikesCount = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("dislikes_count", "dislikes_count", reader)
                    mask0 = mask0 and 4.inv()
                }
            }
        }
        reader.endObject()
        // dislikes_count present: call the primary constructor directly.
        if (mask0 == -5) {
            return DislikeResponseDto(
                    post_id = postId ?: throw Util.missingProperty("post_id", "post_id",
                            reader),
                    disliked = disliked ?: throw Util.missingProperty("disliked", "disliked",
                            reader),
                    dislikes_count = dislikesCount as Int
            )
        } else {
            // The parameter list holds the three properties followed by the Int mask and the
            // marker type; the lookup runs once and is stored in constructorRef.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<DislikeResponseDto> = this.constructorRef ?:
                    DislikeResponseDto::class.java.getDeclaredConstructor(
                    Long::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                    postId ?: throw Util.missingProperty("post_id", "post_id", reader),
                    disliked ?: throw Util.missingProperty("disliked", "disliked", reader),
                    dislikesCount, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: DislikeResponseDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        writer.name("post_id")
        longAdapter.toJson(writer, value_.post_id)
        writer.name("disliked")
        booleanAdapter.toJson(writer, value_.disliked)
        writer.name("dislikes_count")
        intAdapter.toJson(writer, value_.dislikes_count)
        writer.endObject()
    }
}
