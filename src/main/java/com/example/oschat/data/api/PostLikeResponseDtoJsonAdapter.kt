/*
 * Converts a two-key JSON object with liked and like_count to and from PostLikeResponseDto. Both
 * keys are required and neither may be null.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PostLikeResponseDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PostLikeResponseDto>() {
    /**
     * Index 0 is liked and index 1 is like_count, matching the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "liked",
        "like_count"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "liked")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "like_count")

    /**
     * Capacity 41 is exact: 21 for the prefix, 19 for the class name and 1 for the parenthesis.
     */
    override fun toString(): String {
        val sb = StringBuilder(41)
        sb.append("GeneratedJsonAdapter(").append("PostLikeResponseDto").append(')')
        return sb.toString()
    }

    /**
     * Both fields start as null so that a key never read can be told apart from one that was read.
     * An explicit JSON null throws unexpectedNull immediately, while a missing key throws
     * missingProperty after endObject. A repeated key keeps its last value, and no mask is needed
     * because every field must come from the JSON.
     */
    override fun fromJson(reader: JsonReader): PostLikeResponseDto {
        var liked: Boolean? = null
        var likeCount: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    liked = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("liked", "liked", reader)
                }
                1 -> {
                    likeCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("like_count", "like_count", reader)
                }
            }
        }
        reader.endObject()
        return PostLikeResponseDto(
            liked = liked ?: throw Util.missingProperty("liked", "liked", reader),
            like_count = likeCount ?: throw Util.missingProperty("like_count", "like_count", reader)
        )
    }

    /**
     * Always writes both keys; a null value throws instead of being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: PostLikeResponseDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("liked")
        booleanAdapter.toJson(writer, value_.liked)
        writer.name("like_count")
        intAdapter.toJson(writer, value_.like_count)
        writer.endObject()
    }
}
