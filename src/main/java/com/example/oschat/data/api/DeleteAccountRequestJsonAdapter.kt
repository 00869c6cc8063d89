/*
 * Converts between JSON objects and DeleteAccountRequest, whose only key is "password". No
 * property has a default, so there is no mask or reflection: fromJson reads the string, skips
 * other keys and calls the constructor directly.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DeleteAccountRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DeleteAccountRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("password")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "password")

    /**
     * 42 equals the length of "GeneratedJsonAdapter(DeleteAccountRequest)": 21 + 20 + 1.
     */
    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("DeleteAccountRequest").append(')') }

    override fun fromJson(reader: JsonReader): DeleteAccountRequest {
        var password: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for password throws unexpectedNull here, while an absent key leaves
                // password null until the missingProperty check below.
                0 -> password = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("password", "password", reader)
            }
        }
        reader.endObject()
        // If password appears more than once, the last value read is the one used.
        return DeleteAccountRequest(
            password = password ?: throw Util.missingProperty("password", "password", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: DeleteAccountRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("password")
        stringAdapter.toJson(writer, value_.password)
        writer.endObject()
    }
}
