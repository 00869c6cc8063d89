/*
 * Reads and writes a GroupDto as a JSON object with Moshi. fromJson walks the object's keys once,
 * matches each against the options table, decodes the value with the adapter for its type and
 * clears that key's bit in a mask. It then builds the object through the primary constructor when
 * every key was seen, or otherwise through a cached defaults constructor that receives the mask.
 * toJson writes the same fourteen keys back in a fixed order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GroupDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GroupDto>() {

    /**
     * Order matters here: selectName returns a key's position in this list, and fromJson's
     * branches 0 to 13 and the mask bits (1 shifted left by the index) are tied to those
     * positions, so inserting a name shifts every later branch and bit.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "name",
        "description",
        "type",
        "slug",
        "avatar",
        "cover_url",
        "last_message",
        "last_sender",
        "last_time",
        "unread_count",
        "my_role",
        "member_count",
        "members_count",
    )

    /**
     * Each delegate adapter is requested from the Moshi instance once and shared by all calls; the
     * last argument only names the property in lookup error messages.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType,
        emptySet(),
        "id",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "name",
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "description",
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType,
        emptySet(),
        "unread_count",
    )

    /**
     * With Moshi's default object adapter, a number here arrives as a Double, a string as a
     * String, an array as a List and an object as a Map.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(
        Any::class.java,
        emptySet(),
        "member_count",
    )

    @Volatile
    private var constructorRef: Constructor<GroupDto>? = null

    override fun fromJson(reader: JsonReader): GroupDto {
        // id and unreadCount start at 0 rather than null. When their keys are absent, the
        // reflective call below then still gets a boxed primitive, which a primitive parameter
        // needs, and the mask makes the constructor use its own defaults for them anyway.
        var id: Long? = 0L
        var name: String? = null
        var description: String? = null
        var type: String? = null
        var slug: String? = null
        var avatar: String? = null
        var coverUrl: String? = null
        var lastMessage: String? = null
        var lastSender: String? = null
        var lastTime: String? = null
        var unreadCount: Int? = 0
        var myRole: String? = null
        var memberCount: Any? = null
        var membersCount: Any? = null
        // Starts with all bits set, and bit n is cleared once options[n] has been read. Keys that
        // never appear keep their bit at 1, which the defaults constructor takes as "use the
        // declared default".
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed, name and value, so the reader moves on to the
                    // next entry and extra fields are ignored.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    id = longAdapter.fromJson(reader)
                    // A JSON null for a non-null property fails at once, with an error naming the
                    // key and the reader path.
                    if (id == null) throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) throw Util.unexpectedNull("name", "name", reader)
                    mask0 = mask0 and 2.inv()
                }

                2 -> {
                    // Nullable properties accept an explicit JSON null and still clear their bit,
                    // so an explicit null overrides the constructor default while a missing key
                    // keeps it.
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }

                3 -> {
                    type = stringAdapter.fromJson(reader)
                    if (type == null) throw Util.unexpectedNull("type", "type", reader)
                    mask0 = mask0 and 8.inv()
                }

                4 -> {
                    slug = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }

                5 -> {
                    avatar = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }

                6 -> {
                    coverUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }

                7 -> {
                    lastMessage = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }

                8 -> {
                    lastSender = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }

                9 -> {
                    lastTime = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }

                10 -> {
                    unreadCount = intAdapter.fromJson(reader)
                    if (unreadCount == null) throw Util.unexpectedNull(
                        "unread_count",
                        "unread_count",
                        reader,
                    )
                    mask0 = mask0 and 0x400.inv()
                }

                11 -> {
                    myRole = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800.inv()
                }

                12 -> {
                    // Both count keys are stored separately as raw values, and no number
                    // conversion happens in this adapter.
                    memberCount = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000.inv()
                }

                13 -> {
                    membersCount = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2000.inv()
                }
            }
        }
        // This checks that the object closed and leaves the reader after it before the result is
        // built.
        reader.endObject()
        // All 14 fields present: call the primary constructor directly
        return if (mask0 == -16384) {
            // Worked value: clearing all fourteen low bits turns 0xFFFFFFFF into 0xFFFFC000, which
            // is -16384 as an Int. Only then are the !! assertions reached, and each non-null key
            // was already guarded by its unexpectedNull check.
            GroupDto(
                id = id!!,
                name = name!!,
                description = description,
                type = type!!,
                slug = slug,
                avatar = avatar,
                cover_url = coverUrl,
                last_message = lastMessage,
                last_sender = lastSender,
                last_time = lastTime,
                unread_count = unreadCount!!,
                my_role = myRole,
                member_count = memberCount,
                members_count = membersCount,
            )
        } else {
            // This branch runs when any key was missing. For example, a payload without slug
            // leaves bit 0x10 set, so mask0 is -16368.
            var localConstructor = this.constructorRef
            if (localConstructor == null) {
                // The parameter types mirror the properties in declaration order, followed by an
                // Int mask and the marker type. If GroupDto's properties change, this list and the
                // argument order below must change with them, or the lookup throws
                // NoSuchMethodException.
                localConstructor = GroupDto::class.java.getDeclaredConstructor(
                    Long::class.javaPrimitiveType, String::class.java,
                    String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, String::class.java,
                    Any::class.java, Any::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER,
                )
                this.constructorRef = localConstructor
            }
            // Absent values are passed as null, or as the 0 starting values, and are replaced by
            // the constructor's defaults for every bit still set in mask0; the trailing null fills
            // the marker parameter.
            localConstructor.newInstance(
                id, name, description, type,
                slug, avatar, coverUrl, lastMessage,
                lastSender, lastTime, unreadCount, myRole,
                memberCount, membersCount,
                mask0, null,
            )
        }
    }

    /**
     * A null root value is rejected here instead of being written as JSON null; callers that need
     * null go through nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: GroupDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is emitted in the options-table order whatever its value, and the two counts
        // are written back in the form they were read.
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("slug")
        nullableStringAdapter.toJson(writer, value_.slug)
        writer.name("avatar")
        nullableStringAdapter.toJson(writer, value_.avatar)
        writer.name("cover_url")
        nullableStringAdapter.toJson(writer, value_.cover_url)
        writer.name("last_message")
        nullableStringAdapter.toJson(writer, value_.last_message)
        writer.name("last_sender")
        nullableStringAdapter.toJson(writer, value_.last_sender)
        writer.name("last_time")
        nullableStringAdapter.toJson(writer, value_.last_time)
        writer.name("unread_count")
        intAdapter.toJson(writer, value_.unread_count)
        writer.name("my_role")
        nullableStringAdapter.toJson(writer, value_.my_role)
        writer.name("member_count")
        nullableAnyAdapter.toJson(writer, value_.member_count)
        writer.name("members_count")
        nullableAnyAdapter.toJson(writer, value_.members_count)
        writer.endObject()
    }

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("GroupDto").append(')')
    }
}
