/*
 * Converts between a JSON object and SharedFromDto using Moshi's streaming reader and writer.
 * Reading walks the object key by key, matches each name against a fixed option list, decodes the
 * value with one of three delegate adapters and records in a bitmask which keys appeared. When all
 * eight appeared, the primary constructor is called directly; otherwise a defaults constructor
 * found by reflection and cached after first use gets the mask so absent fields take their
 * declared defaults. Writing always emits the eight keys in one fixed order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SharedFromDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SharedFromDto>() {

    /**
     * The order here fixes the indices selectName returns, which the when branches and mask bits
     * rely on; reordering names without renumbering the branches would put values into the wrong
     * fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "user_id", "username", "name", "avatar", "content", "image_url", "privacy"
    )

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "username")

    /**
     * Used only for avatar and image_url, the two fields that accept JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "avatar")

    // Cached synthetic defaults constructor, used when some fields are absent.
    @Volatile
    private var constructorRef: Constructor<SharedFromDto>? = null

    override fun toString(): String = "GeneratedJsonAdapter(SharedFromDto)"

    override fun fromJson(reader: JsonReader): SharedFromDto {
        // Placeholders only: when a key is missing, its value here is still passed to the defaults
        // constructor, whose set mask bit makes it ignore the argument.
        var id: Long? = 0L
        var user_id: Long? = 0L
        var username: String? = null
        var name: String? = null
        var avatar: String? = null
        var content: String? = null
        var image_url: String? = null
        var privacy: String? = null
        // Each cleared bit marks a field that was present in the JSON.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for a non-null field fails at once with an error naming the
                    // field and the reader's path; a repeated key simply overwrites the earlier
                    // value.
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    user_id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user_id", "user_id", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username", "username", reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    // No null check here, and the bit is still cleared, so an explicit JSON null
                    // overrides any default.
                    avatar = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content", "content", reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    image_url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    privacy = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("privacy", "privacy", reader)
                    mask0 = mask0 and 0x80.inv()
                }
                -1 -> {
                    // selectName gives -1 for a name outside the options; the name and its whole
                    // value, nested or not, are skipped so unknown keys are tolerated.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All eight low bits cleared leaves 0xFFFFFF00, which is -256; any other value means at
        // least one key was missing.
        if (mask0 == -256) {
            return SharedFromDto(
                id = id!!,
                user_id = user_id!!,
                username = username!!,
                name = name!!,
                avatar = avatar,
                content = content!!,
                image_url = image_url,
                privacy = privacy!!
            )
        }
        // If only avatar and image_url were missing, bits 0x10 and 0x40 stay set and mask0 is -256
        // or 0x50, which is -176. Racing threads may each look up and store the constructor, but
        // they store equivalent ones.
        val localConstructor: Constructor<SharedFromDto> = this.constructorRef
            ?: SharedFromDto::class.java.getDeclaredConstructor(
                Long::class.javaPrimitiveType,
                Long::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Argument order must match the parameter types above: eight values, then the mask, then
        // null for the marker parameter.
        return localConstructor.newInstance(
            id,
            user_id,
            username,
            name,
            avatar,
            content,
            image_url,
            privacy,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: SharedFromDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()

        writer.name("id")
        longAdapter.toJson(writer, value.id)

        writer.name("user_id")
        longAdapter.toJson(writer, value.user_id)

        writer.name("username")
        stringAdapter.toJson(writer, value.username)

        writer.name("name")
        stringAdapter.toJson(writer, value.name)

        // The name is written even for a null value, since the nullable delegate accepts null;
        // whether the pair reaches the output depends on the writer's serializeNulls setting.
        writer.name("avatar")
        nullableStringAdapter.toJson(writer, value.avatar)

        writer.name("content")
        stringAdapter.toJson(writer, value.content)

        writer.name("image_url")
        nullableStringAdapter.toJson(writer, value.image_url)

        writer.name("privacy")
        stringAdapter.toJson(writer, value.privacy)

        writer.endObject()
    }
}
