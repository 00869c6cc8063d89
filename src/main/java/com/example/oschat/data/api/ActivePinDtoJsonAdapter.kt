/*
 * Converts ActivePinDto to and from JSON objects with Moshi, reading fields by name in any order.
 * A bit mask records which defaulted fields appeared; if all did, it calls the normal constructor,
 * otherwise the synthetic defaults constructor, found by reflection once and cached. A missing
 * pin_id or post_id, or a null one, fails the read.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ActivePinDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ActivePinDto>() {
    /**
     * Order matters: selectName returns the index of the matched name in this list, and the when
     * branches in fromJson are keyed to those indices.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("pin_id",
        "post_id", "pin_type", "cost", "hours", "preview", "expires_at")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
        emptySet(), "pin_id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "pin_type")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "cost")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "preview")

    /**
     * Set by the first decode that lacks a defaulted field; volatile so other threads see the
     * cached constructor, and a race only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ActivePinDto>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("ActivePinDto").append(')')
    }

    override fun fromJson(reader: JsonReader): ActivePinDto {
        var pin_id: Long? = null
        var post_id: Long? = null
        var pin_type: String? = null
        var cost: Int = 0
        var hours: Int = 0
        var preview: String? = null
        var expires_at: String? = null
        // Starts with all bits set, and each defaulted field clears its bit when read: pin_type
        // bit 2, cost bit 3, hours bit 4, preview bit 5, expires_at bit 6. A bit still set tells
        // the defaults constructor to use that parameter's default.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // A key repeated in the input overwrites the earlier value; an explicit null is
                // rejected here, while a missing key is reported after the loop.
                0 -> pin_id = longAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("pin_id", "pin_id", reader)
                1 -> post_id = longAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("post_id", "post_id", reader)
                2 -> {
                    pin_type = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("pin_type", "pin_type", reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    cost = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("cost", "cost", reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    hours = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("hours", "hours", reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    // Only preview accepts null, and a JSON null still clears its bit, so the
                    // constructor receives null instead of applying the default.
                    preview = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    expires_at = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("expires_at", "expires_at", reader)
                    mask = mask and 0xffffffbf.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffff83 is -1 with bits 2 through 6 cleared (0x04+0x08+0x10+0x20+0x40 = 0x7c), so
        // every defaulted field was read and the casts below see assigned values.
        if (mask == 0xffffff83.toInt()) {
            // All parameters with defaults are non-null, we can call the constructor
            return ActivePinDto(
                pin_id = pin_id ?: throw Util.missingProperty("pin_id", "pin_id", reader),
                post_id = post_id ?: throw Util.missingProperty("post_id", "post_id",
                    reader),
                pin_type = pin_type as String,
                cost = cost,
                hours = hours,
                preview = preview,
                expires_at = expires_at as String,
            )
        }
        // Reflectively invoke the synthetic defaults constructor
        val localConstructor: Constructor<ActivePinDto> = this.constructorRef ?:
            ActivePinDto::class.java.getDeclaredConstructor(Long::class.java, Long::class.java,
            String::class.java, Int::class.java, Int::class.java, String::class.java,
                String::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
        // Example: input with only pin_id, post_id and cost leaves mask 0xfffffff7, so pin_type,
        // hours, preview and expires_at take their declared defaults and the placeholder values
        // passed for them are ignored.
        return localConstructor.newInstance(
            pin_id ?: throw Util.missingProperty("pin_id", "pin_id", reader),
            post_id ?: throw Util.missingProperty("post_id", "post_id", reader),
            pin_type,
            cost,
            hours,
            preview,
            expires_at,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: ActivePinDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, including ones holding defaults, so reading this output back
        // always takes the plain constructor path.
        writer.beginObject()
        writer.name("pin_id")
        longAdapter.toJson(writer, value_.pin_id)
        writer.name("post_id")
        longAdapter.toJson(writer, value_.post_id)
        writer.name("pin_type")
        stringAdapter.toJson(writer, value_.pin_type)
        writer.name("cost")
        intAdapter.toJson(writer, value_.cost)
        writer.name("hours")
        intAdapter.toJson(writer, value_.hours)
        writer.name("preview")
        nullableStringAdapter.toJson(writer, value_.preview)
        writer.name("expires_at")
        stringAdapter.toJson(writer, value_.expires_at)
        writer.endObject()
    }
}
