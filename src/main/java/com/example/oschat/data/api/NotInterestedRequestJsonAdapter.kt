/*
 * Reads and writes NotInterestedRequest as a JSON object with Moshi, using the same scheme as
 * MetaDtoJsonAdapter. The single mode key is matched through options, a bitmask records whether it
 * was seen, and unknown keys are skipped.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NotInterestedRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<NotInterestedRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
            "mode",
            )


    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter<String?>(String::class.java, emptySet(), "mode")

    /**
     * Holds the defaults constructor once it has been looked up; it is used only when mode is
     * absent.
     */
    @Volatile
    private var constructorRef: Constructor<NotInterestedRequest>? = null

    override fun toString(): kotlin.String = buildString(42) {
        append("GeneratedJsonAdapter(").append("NotInterestedRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): NotInterestedRequest {
        var mode: String? = null
        // A bit still set marks a field missing from the JSON, so its default applies.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Index 0 is mode; -1 covers any other key, whose value is skipped.
            when (reader.selectName(options)) {
                0 -> {
                    mode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -2 means bit 0 was cleared, so mode was present, even as an explicit null, and the
        // primary constructor is used.
        if (mask0 == -2) {
            return NotInterestedRequest(
                    mode = mode,
                    )
        } else {
            // Reached when mode is absent: mask0 stays -1, so the defaults constructor supplies
            // mode's default.
            val localConstructor: Constructor<NotInterestedRequest> = this.constructorRef
                    ?: NotInterestedRequest::class.java.getDeclaredConstructor(
                            String::class.java,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER,
                            ).also { this.constructorRef = it }
            return localConstructor.newInstance(
                    mode,
                    mask0,
                    null,
                    )
        }
    }


    /**
     * Always emits the mode key. A null mode is either written or omitted according to the
     * writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: NotInterestedRequest?) {
        if (value_ == null) {
            throw
            NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("mode")


        nullableStringAdapter.toJson(writer, value_.mode)
        writer.endObject()
    }

}
