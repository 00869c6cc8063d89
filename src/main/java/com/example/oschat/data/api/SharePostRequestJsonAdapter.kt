/*
 * Converts SharePostRequest to and from a JSON object with one optional "caption" key, ignoring
 * any other keys on input. A caption key, even one with a null value, clears bit 0 of mask0 and
 * allows a direct constructor call. Without the key, the reflectively found default-arguments
 * constructor, cached in constructorRef, supplies the default.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [JsonAdapter] for [SharePostRequest], following the Moshi generated adapter pattern.
 */
class SharePostRequestJsonAdapter(moshi: Moshi) : JsonAdapter<SharePostRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("caption")

    private val nullableStringAdapter: JsonAdapter<String?>
        = moshi.adapter(String::class.java, emptySet(), "caption")

    /**
     * Concurrent first calls may each resolve the constructor and overwrite one another, and any
     * of the stored results can be used.
     */
    @Volatile
    private var constructorRef: Constructor<SharePostRequest>? = null

    /**
     * The capacity 38 is the length of "GeneratedJsonAdapter(SharePostRequest)": 21 + 16 + 1.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("SharePostRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): SharePostRequest {
        var caption: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> { caption = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 1.inv() }
            }
        }
        reader.endObject()
        if (mask0 == -2) return SharePostRequest(caption)
        val localConstructor = constructorRef ?: SharePostRequest::class.java.getDeclaredConstructor(
            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        return localConstructor.newInstance(caption, mask0, null)
    }

    /**
     * Always writes the caption key and passes a null caption to the nullable adapter rather than
     * skipping it.
     */
    override fun toJson(writer: JsonWriter, value_: SharePostRequest?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("caption")
        nullableStringAdapter.toJson(writer, value_.caption)
        writer.endObject()
    }
}
