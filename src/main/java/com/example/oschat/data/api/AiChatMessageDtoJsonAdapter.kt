/*
 * Converts JSON to and from AiChatMessageDto with Moshi. The same steps as the detail adapter
 * apply to seven keys. Each recognised key is decoded by a shared delegate and clears its bit in
 * mask0. A complete object goes straight to the constructor. A partial one goes through a cached
 * reflective defaults constructor, so AiChatMessageDto's declared defaults fill the gaps.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AiChatMessageDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AiChatMessageDto>() {
    /**
     * The index of each key here is both its when branch and its mask bit, so reordering this list
     * changes which bit stands for which key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "role", "content",
            "message", "text", "dhahab_spent", "created_at")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
            "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "role")

    /**
     * content, message and text all decode through this one delegate.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "content")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
            "dhahab_spent")

    /**
     * Holds the reflective constructor after the first lookup, so later partial messages skip
     * getDeclaredConstructor.
     */
    @Volatile
    private var constructorRef: Constructor<AiChatMessageDto>? = null

    /**
     * 38 is the exact length of the returned text.
     */
    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("AiChatMessageDto").append(')') }

    override fun fromJson(reader: JsonReader): AiChatMessageDto {
        // Zero placeholders let newInstance unbox the long and int parameters when their keys are
        // absent.
        var id: Long? = 0L
        var role: String? = null
        var content: String? = null
        var message: String? = null
        var text: String? = null
        var spent: Int? = 0
        var createdAt: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    role = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("role", "role",
                            reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    // Each of the three body keys may be null or missing on its own.
                    // AiChatMessageDto's displayContent chooses among them.
                    content = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    text = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    spent = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dhahab_spent",
                            "dhahab_spent", reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    // created_at must be a non-null string when present. A JSON null fails the
                    // read rather than yielding the empty default.
                    createdAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created_at",
                            "created_at", reader)
                    mask0 = mask0 and 0x40.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Seven keys clear bits 0 through 6, so a full message leaves -128, the inverse of 0x7F.
        if (mask0 == -128) {
            @Suppress("UNCHECKED_CAST")
            return AiChatMessageDto(
                id = id!!,
                role = role!!,
                content = content,
                message = message,
                text = text,
                dhahab_spent = spent!!,
                created_at = createdAt!!
            )
        }
        // For example, a message with only id and content leaves mask0 = -1 and not 0x5, which is
        // -6. The constructor then takes role "model", dhahab_spent 0 and created_at "" from the
        // defaults.
        @Suppress("UNCHECKED_CAST")
        val localConstructor: Constructor<AiChatMessageDto> = this.constructorRef ?:
                AiChatMessageDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                String::class.java, String::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it }
        // The mask and the null marker must come after the seven values, in the order of the
        // parameter types above.
        return localConstructor.newInstance(
            id,
            role,
            content,
            message,
            text,
            spent,
            createdAt,
            mask0,
            null
        )
    }

    /**
     * Writes all seven keys in declaration order, whichever ones were present in the input.
     */
    override fun toJson(writer: JsonWriter, value_: AiChatMessageDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("role")
        stringAdapter.toJson(writer, value_.role)
        writer.name("content")
        nullableStringAdapter.toJson(writer, value_.content)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("text")
        nullableStringAdapter.toJson(writer, value_.text)
        writer.name("dhahab_spent")
        intAdapter.toJson(writer, value_.dhahab_spent)
        writer.name("created_at")
        stringAdapter.toJson(writer, value_.created_at)
        writer.endObject()
    }
}
