/*
 * Converts SendAiMessageRequest to and from a JSON object with the keys "message" and "prompt".
 * fromJson accepts the keys in any order, skips unknown ones, and tracks in mask0 which defaulted
 * properties were supplied; a missing or null message always fails. When prompt is absent, the
 * object is built through the default-arguments constructor, looked up by reflection on first need
 * and kept in constructorRef.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [JsonAdapter] for [SendAiMessageRequest], following the Moshi generated adapter pattern.
 */
class SendAiMessageRequestJsonAdapter(moshi: Moshi) : JsonAdapter<SendAiMessageRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("message", "prompt")

    private val stringAdapter: JsonAdapter<String>
        = moshi.adapter(String::class.java, emptySet(), "message")

    private val nullableStringAdapter: JsonAdapter<String?>
        = moshi.adapter(String::class.java, emptySet(), "prompt")

    @Volatile
    private var constructorRef: Constructor<SendAiMessageRequest>? = null

    /**
     * The capacity 42 is the exact length of "GeneratedJsonAdapter(SendAiMessageRequest)": 21 + 20
     * + 1.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("SendAiMessageRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): SendAiMessageRequest {
        var message: String? = null
        var prompt: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> {
                    // An explicit JSON null for message throws here, while a null prompt is
                    // accepted as a value.
                    message = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("message", "message", reader)
                }
                // Only prompt has a bit to clear, because message has no default; -1 and not 2
                // gives -3.
                1 -> { prompt = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 2.inv() }
            }
        }
        reader.endObject()
        // Example: {"message":"hi","prompt":null} arrives here with -3; {"message":"hi"} keeps -1
        // and falls through, so prompt takes its default.
        if (mask0 == -3) {
            return SendAiMessageRequest(
                message = message ?: throw Util.missingProperty("message", "message", reader),
                prompt = prompt,
            )
        }
        val localConstructor = constructorRef ?: SendAiMessageRequest::class.java.getDeclaredConstructor(
            String::class.java, String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        // The message check is repeated because the reflective path is also reached when message
        // was never read.
        return localConstructor.newInstance(message ?: throw Util.missingProperty("message", "message", reader), prompt, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: SendAiMessageRequest?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.name("prompt")
        nullableStringAdapter.toJson(writer, value_.prompt)
        writer.endObject()
    }
}
