/*
 * Converts UpdateThemeRequest to and from JSON with both keys required. Reading fills two nullable
 * locals and ignores unknown keys. It fails on an explicit null or a missing key. Writing emits
 * bg, then text.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/* Moshi adapter for UpdateThemeRequest */
class UpdateThemeRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UpdateThemeRequest>() {

    private val options = JsonReader.Options.of("bg", "text")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "bg")

    /**
     * The capacity 40 is the exact result length: 21 for the prefix, 18 for the class name and one
     * for the parenthesis.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("UpdateThemeRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): UpdateThemeRequest {
        var bg: String? = null
        var text: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for either key throws at once instead of being stored.
                0 -> bg = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bg", "bg", reader)
                1 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader)
                else -> {
                    reader.skipName()
                    // Unrecognised keys are skipped whole, so they never cause a failure.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return UpdateThemeRequest(
            bg = bg ?: throw Util.missingProperty("bg", "bg", reader),
            text = text ?: throw Util.missingProperty("text", "text", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: UpdateThemeRequest?) {
        // A null request is rejected; writing null needs the adapter wrapped with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("bg"); stringAdapter.toJson(writer, value_.bg)
        writer.name("text"); stringAdapter.toJson(writer, value_.text)
        writer.endObject()
    }
}
