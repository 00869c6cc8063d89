/*
 * Converts between JSON objects and CreateAiChatRequest, using a Long adapter for "model_id" and a
 * nullable String adapter for "title". fromJson requires model_id and records in mask0 whether
 * title appeared. It calls the direct constructor when title was read and the reflective defaults
 * constructor when it was not. toJson always writes both names.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreateAiChatRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CreateAiChatRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("model_id", "title")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "model_id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "title")

    @Volatile
    private var constructorRef: Constructor<CreateAiChatRequest>? = null

    /**
     * 41 matches the length of "GeneratedJsonAdapter(CreateAiChatRequest)": 21 + 19 + 1.
     */
    override fun toString(): String = buildString(41) {
            append("GeneratedJsonAdapter(").append("CreateAiChatRequest").append(')') }

    override fun fromJson(reader: JsonReader): CreateAiChatRequest {
        var model_id: Long? = null
        var title: String? = null
        // Only bit 1, for title, is ever cleared. model_id has no default, so it has no bit, and a
        // missing model_id is caught by missingProperty in either branch instead.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null here fails at once, unlike title, whose explicit null is accepted
                // and still counts as present.
                0 -> model_id = longAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("model_id", "model_id", reader)
                1 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // For example, {"model_id":5} leaves mask0 at -1, so the else branch runs with title null
        // and bit 1 set, and the constructor applies the default.
        return if (mask0 == 0xfffffffd.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            CreateAiChatRequest(
                model_id = model_id ?:
                        throw Util.missingProperty("model_id", "model_id", reader),
                title = title
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor with default parameters sentinel
            @Suppress("UNCHECKED_CAST")
            (constructorRef ?: CreateAiChatRequest::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                    String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }).newInstance(
                model_id ?: throw Util.missingProperty("model_id", "model_id", reader),
                title,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: CreateAiChatRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("model_id")
        longAdapter.toJson(writer, value_.model_id)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.endObject()
    }
}
