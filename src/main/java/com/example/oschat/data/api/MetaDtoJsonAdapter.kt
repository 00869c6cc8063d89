/*
 * Converts MetaDto to and from JSON objects with Moshi, reading and writing the eleven keys listed
 * in options. fromJson matches each key by its index in options, reads the value through a
 * delegate adapter for its type, and clears that field's bit in a mask; unknown keys are skipped.
 * When every key was present it calls the primary constructor directly. Otherwise it passes the
 * mask to the defaults constructor, which is found by reflection and cached in constructorRef.
 * toJson writes the same keys in the same order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MetaDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MetaDto>() {
    /**
     * Each name's position is the index selectName returns, so the when branches and mask bits in
     * fromJson depend on this order. Adding a key means adding a branch that uses the next bit.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "next_cursor",
            "has_more",
            "oldest_id",
            "can_create_room",
            "next_offset",
            "page",
            "total",
            "tag",
            "post_count",
            "member_count",
            "members_count",
            )


    /**
     * One delegate per value type is shared by every field of that type; this one serves both
     * next_cursor and tag.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter<String?>(String::class.java, emptySet(), "next_cursor")


    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "has_more")


    private val nullableLongAdapter: JsonAdapter<Long?> =
            moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(), "oldest_id")


    /**
     * Reads next_offset, page, total and post_count. A JSON number that is not a whole value in
     * Int range makes the reader throw JsonDataException.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "next_offset")


    /**
     * Untyped values come back in Moshi's plain forms, such as Double, String, Boolean, List or
     * Map, which getResolvedMemberCount then interprets.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> =
            moshi.adapter<Any?>(Any::class.java, emptySet(), "member_count")

    /**
     * Cached after the first object built with defaults. It is volatile so other threads see it,
     * and a race between threads only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<MetaDto>? = null

    override fun toString(): kotlin.String = buildString(29) {
        append("GeneratedJsonAdapter(").append("MetaDto").append(')')
    }

    override fun fromJson(reader: JsonReader): MetaDto {
        var next_cursor: String? = null
        var has_more: Boolean? = null
        var oldest_id: Long? = null
        var can_create_room: Boolean? = null
        var next_offset: Int? = null
        var page: Int? = null
        var total: Int? = null
        var tag: String? = null
        var post_count: Int? = null
        var member_count: Any? = null
        var members_count: Any? = null
        // Each bit still set marks a field missing from the JSON, so its default applies.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns the matched index into options, or -1 for a name not listed there.
            when (reader.selectName(options)) {
                0 -> {
                    next_cursor = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    has_more = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    oldest_id = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    can_create_room = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    next_offset = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    page = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    total = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    tag = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    post_count = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    member_count = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    members_count = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The eleven fields occupy bits 0 through 10. With all of them cleared, -1 becomes -2048,
        // leaving only the bits above bit 10 set, which means every key appeared and no default is
        // needed.
        if (mask0 == -2048) {
            return MetaDto(
                    next_cursor = next_cursor,
                    has_more = has_more,
                    oldest_id = oldest_id,
                    can_create_room = can_create_room,
                    next_offset = next_offset,
                    page = page,
                    total = total,
                    tag = tag,
                    post_count = post_count,
                    member_count = member_count,
                    members_count = members_count,
                    )
        } else {
            // The extra Int and marker parameters select the constructor that applies the default
            // for every parameter whose mask bit is still set.
            val localConstructor: Constructor<MetaDto> = this.constructorRef
                    ?: MetaDto::class.java.getDeclaredConstructor(
                            String::class.java,
                            Boolean::class.javaObjectType,
                            Long::class.javaObjectType,
                            Boolean::class.javaObjectType,
                            Int::class.javaObjectType,
                            Int::class.javaObjectType,
                            Int::class.javaObjectType,
                            String::class.java,
                            Int::class.javaObjectType,
                            Any::class.java,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER,
                            ).also { this.constructorRef = it }
            // For JSON containing only "page", mask0 is -1 with bit 0x20 cleared, i.e. -33, so
            // every field except page takes its default. The trailing null fills the marker slot.
            return localConstructor.newInstance(
                    next_cursor,
                    has_more,
                    oldest_id,
                    can_create_room,
                    next_offset,
                    page,
                    total,
                    tag,
                    post_count,
                    member_count,
                    members_count,
                    mask0,
                    null,
                    )
        }
    }


    /**
     * Every key is written on each call, in options order. Whether null values appear in the
     * output or their names are dropped depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: MetaDto?) {
        if (value_ == null) {
            throw
            NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("next_cursor")


        nullableStringAdapter.toJson(writer, value_.next_cursor)


        writer.name("has_more")


        nullableBooleanAdapter.toJson(writer, value_.has_more)


        writer.name("oldest_id")


        nullableLongAdapter.toJson(writer, value_.oldest_id)


        writer.name("can_create_room")


        nullableBooleanAdapter.toJson(writer, value_.can_create_room)


        writer.name("next_offset")


        nullableIntAdapter.toJson(writer, value_.next_offset)


        writer.name("page")


        nullableIntAdapter.toJson(writer, value_.page)


        writer.name("total")


        nullableIntAdapter.toJson(writer, value_.total)


        writer.name("tag")


        nullableStringAdapter.toJson(writer, value_.tag)


        writer.name("post_count")


        nullableIntAdapter.toJson(writer, value_.post_count)


        writer.name("member_count")


        nullableAnyAdapter.toJson(writer, value_.member_count)


        writer.name("members_count")


        nullableAnyAdapter.toJson(writer, value_.members_count)
        writer.endObject()
    }

}
