/*
 * Converts JSON objects to and from AiChatDetailDto with Moshi. fromJson reads each known key
 * through a delegate adapter for its type and records each key it sees by clearing one bit in a
 * mask. If all nine keys arrived, it calls the constructor directly. Otherwise it passes the mask
 * to Kotlin's defaults constructor, which it finds by reflection once and caches in
 * constructorRef. toJson writes the nine properties back in a fixed order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AiChatDetailDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AiChatDetailDto>() {
    /**
     * The position of a key in this list is what selectName returns. That position picks the when
     * branch in fromJson and the mask bit the branch clears, which is 1 shl position.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "model_name",
            "cost_per_message", "dhahab_balance", "daily_limit", "daily_used", "share_token",
            "messages")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
            "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "title")

    /**
     * model_name and share_token share this delegate, and the four integer keys all share
     * intAdapter.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "model_name")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
            "cost_per_message")

    private val listOfAiChatMessageDtoAdapter: JsonAdapter<List<AiChatMessageDto>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, AiChatMessageDto::class.java),
            emptySet(), "messages")

    @Volatile
    private var constructorRef: Constructor<AiChatDetailDto>? = null

    /**
     * 37 is the exact length of the returned text, so the builder never grows.
     */
    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("AiChatDetailDto").append(')') }

    override fun fromJson(reader: JsonReader): AiChatDetailDto {
        // Primitive slots start at zero, not null, because newInstance has to unbox them into long
        // and int parameters even when the key is absent. The mask, not this zero, decides whether
        // the default applies.
        var id: Long? = 0L
        var title: String? = null
        var modelName: String? = null
        var costPerMessage: Int? = 0
        var dhahabBalance: Int? = 0
        var dailyLimit: Int? = 0
        var dailyUsed: Int? = 0
        var shareToken: String? = null
        var messages: List<AiChatMessageDto>? = null
        // All bits start set, meaning every key is still missing.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for a required key ends the read with Moshi's JsonDataException
                    // instead of falling back to a default. If a key repeats, the later value
                    // wins.
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                        "title", reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    // An explicit null still clears bit 0x4, so it overrides any default.
                    modelName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    costPerMessage = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("cost_per_message", "cost_per_message", reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    dhahabBalance = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dhahab_balance",
                        "dhahab_balance", reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    dailyLimit = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("daily_limit",
                        "daily_limit", reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    dailyUsed = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("daily_used",
                        "daily_used", reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    shareToken = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    messages = listOfAiChatMessageDtoAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("messages", "messages", reader)
                    mask0 = mask0 and 0x100.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A complete object clears bits 0 through 8, leaving -1 and the inverse of 0x1FF, which is
        // -512. If share_token is missing, bit 0x80 stays set and the mask is -384, so the read
        // skips this shortcut.
        if (mask0 == -512) {
            @Suppress("UNCHECKED_CAST")
            return AiChatDetailDto(
                id = id!!,
                title = title!!,
                model_name = modelName,
                cost_per_message = costPerMessage!!,
                dhahab_balance = dhahabBalance!!,
                daily_limit = dailyLimit!!,
                daily_used = dailyUsed!!,
                share_token = shareToken,
                messages = messages!!
            )
        }
        // The defaults constructor takes all nine properties, then the Int mask, then a
        // DefaultConstructorMarker. Every parameter whose mask bit is still set receives its
        // declared default.
        @Suppress("UNCHECKED_CAST")
        val localConstructor: Constructor<AiChatDetailDto> = this.constructorRef ?:
                AiChatDetailDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, String::class.java, List::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it }
        // The final null fills the marker slot, and the argument order must match the parameter
        // types above.
        return localConstructor.newInstance(
            id,
            title,
            modelName,
            costPerMessage,
            dhahabBalance,
            dailyLimit,
            dailyUsed,
            shareToken,
            messages,
            mask0,
            null
        )
    }

    /**
     * Always emits all nine keys, whichever ones were read. For a null model_name or share_token,
     * the writer's serializeNulls setting decides whether the null is written or dropped along
     * with its name.
     */
    override fun toJson(writer: JsonWriter, value_: AiChatDetailDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("model_name")
        nullableStringAdapter.toJson(writer, value_.model_name)
        writer.name("cost_per_message")
        intAdapter.toJson(writer, value_.cost_per_message)
        writer.name("dhahab_balance")
        intAdapter.toJson(writer, value_.dhahab_balance)
        writer.name("daily_limit")
        intAdapter.toJson(writer, value_.daily_limit)
        writer.name("daily_used")
        intAdapter.toJson(writer, value_.daily_used)
        writer.name("share_token")
        nullableStringAdapter.toJson(writer, value_.share_token)
        writer.name("messages")
        listOfAiChatMessageDtoAdapter.toJson(writer, value_.messages)
        writer.endObject()
    }
}
