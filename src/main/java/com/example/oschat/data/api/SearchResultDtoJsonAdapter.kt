/*
 * Reads and writes a SearchResultDto as a JSON object with one "users" array, handing each element
 * to the UserDto adapter obtained from Moshi. fromJson walks the keys, records which properties
 * were seen in a bit mask, and then builds the DTO either directly or through Kotlin's
 * default-arguments constructor, which is found by reflection on first need and cached.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [JsonAdapter] for [SearchResultDto], following the Moshi generated adapter pattern.
 */
class SearchResultDtoJsonAdapter(moshi: Moshi) : JsonAdapter<SearchResultDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("users")

    private val listOfUserDtoAdapter: JsonAdapter<List<UserDto>>
        = moshi.adapter(Types.newParameterizedType(List::class.java, UserDto::class.java),
        emptySet(), "users")

    @Volatile
    private var constructorRef: Constructor<SearchResultDto>? = null

    /**
     * The capacity 37 is the exact length of "GeneratedJsonAdapter(SearchResultDto)": 21 + 15 + 1.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("SearchResultDto").append(')')
    }

    override fun fromJson(reader: JsonReader): SearchResultDto {
        var users: List<UserDto>? = null
        // Every bit starts set, meaning "use the default"; reading users clears bit 0, so a
        // present key leaves -2.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> {
                    users = listOfUserDtoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("users", "users", reader)
                    mask0 = mask0 and 1.inv()
                }
            }
        }
        reader.endObject()
        // Example: {"users":[]} gives -2 and a direct call; with no users key mask0 stays -1, and
        // the reflective path lets the constructor supply users' default.
        if (mask0 == -2) return SearchResultDto(users as List<UserDto>)
        val localConstructor = constructorRef ?: SearchResultDto::class.java.getDeclaredConstructor(
            List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        return localConstructor.newInstance(users, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: SearchResultDto?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("users")
        listOfUserDtoAdapter.toJson(writer, value_.users)
        writer.endObject()
    }
}
