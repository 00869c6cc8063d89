/*
 * Converts between VideoViewCountDto and JSON objects with the keys view_count and counted, using
 * Moshi's int and boolean adapters. fromJson reads the object once, fills local variables and
 * clears one bit in mask0 for each key it sees. After the object closes, the mask decides how the
 * DTO is built: the plain constructor, or a cached reflective one that fills absent fields with
 * their declared defaults. toJson always writes both keys in a fixed order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VideoViewCountDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<VideoViewCountDto>() {
    /**
     * The key order here fixes the indexes that selectName returns: 0 for view_count and 1 for
     * counted.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("view_count", "counted")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "view_count")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(),
        "counted")

    @Volatile
    private var constructorRef: Constructor<VideoViewCountDto>? = null

    @OptIn(ExperimentalStdlibApi::class)
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("VideoViewCountDto").append(')')
    }

    override fun fromJson(reader: JsonReader): VideoViewCountDto {
        var view_count: Int? = 0
        var counted: Boolean? = false
        // Every bit starts set; bit 0 tracks view_count and bit 1 tracks counted, and a bit still
        // set later tells the constructor to use that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    view_count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("view_count",
                        "view_count", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    counted = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("counted",
                        "counted", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // Only reading both keys leaves exactly the low two bits clear. For {"counted":true} the
        // mask ends as 0xfffffffd, so the other branch builds the DTO and view_count comes from
        // its declared default.
        if (mask0 == 0xfffffffc.toInt()) {
            return VideoViewCountDto(
                view_count = view_count!!,
                counted = counted!!,
            )
        } else {
            val localConstructor: Constructor<VideoViewCountDto> = this.constructorRef ?:
            VideoViewCountDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it }
            return localConstructor.newInstance(
                view_count,
                counted,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: VideoViewCountDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("view_count")
        intAdapter.toJson(writer, value_.view_count)
        writer.name("counted")
        booleanAdapter.toJson(writer, value_.counted)
        writer.endObject()
    }
}
