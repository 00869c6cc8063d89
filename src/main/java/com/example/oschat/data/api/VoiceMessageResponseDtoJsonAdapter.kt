/*
 * Reads and writes VoiceMessageResponseDto as a JSON object with message_id, voice_url,
 * voice_duration and created_at, passing the values to Long, String and Int adapters taken from
 * the given Moshi instance. fromJson records in mask0 which keys appeared. Once the object closes,
 * it builds the DTO directly if all four keys were present, or otherwise through the cached
 * default-parameter constructor, so absent keys take the DTO's defaults. toJson writes every field
 * in declaration order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VoiceMessageResponseDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<VoiceMessageResponseDto>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("message_id", "voice_url", "voice_duration", "created_at")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
        "message_id")

    /**
     * One String adapter serves both voice_url and created_at.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "voice_url")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "voice_duration")

    @Volatile
    private var constructorRef: Constructor<VoiceMessageResponseDto>? = null

    @OptIn(ExperimentalStdlibApi::class)
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("VoiceMessageResponseDto").append(')')
    }

    override fun fromJson(reader: JsonReader): VoiceMessageResponseDto {
        var message_id: Long? = 0L
        // The two strings start as null, unlike the numbers, and stay null only when their key
        // never appears.
        var voice_url: String? = null
        var voice_duration: Int? = 0
        var created_at: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    message_id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message_id",
                        "message_id", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // A JSON null here throws instead of giving an empty URL, while an empty
                    // string is accepted as it is.
                    voice_url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("voice_url",
                        "voice_url", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    voice_duration = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("voice_duration",
                        "voice_duration", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    created_at = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created_at",
                        "created_at", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // With all four bits cleared, both strings were assigned non-null values, so the casts
        // below cannot fail.
        if (mask0 == 0xfffffff0.toInt()) {
            return VoiceMessageResponseDto(
                message_id = message_id!!,
                voice_url = voice_url as String,
                voice_duration = voice_duration!!,
                created_at = created_at as String,
            )
        } else {
            // Missing strings are passed as null, and their set mask bits make the constructor use
            // empty strings in their place. For {"message_id":7,"voice_url":"a"} the mask is
            // 0xfffffffc, which gives voice_duration 0 and an empty created_at.
            val localConstructor: Constructor<VoiceMessageResponseDto> = this.constructorRef ?:
            VoiceMessageResponseDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                String::class.java, Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                message_id,
                voice_url,
                voice_duration,
                created_at,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: VoiceMessageResponseDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written even when it holds its default, so the output always carries all
        // four keys.
        writer.beginObject()
        writer.name("message_id")
        longAdapter.toJson(writer, value_.message_id)
        writer.name("voice_url")
        stringAdapter.toJson(writer, value_.voice_url)
        writer.name("voice_duration")
        intAdapter.toJson(writer, value_.voice_duration)
        writer.name("created_at")
        stringAdapter.toJson(writer, value_.created_at)
        writer.endObject()
    }
}
