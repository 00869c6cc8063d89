/*
 * Converts between JSON objects and CountriesResponseDto, mapping "countries" to a string list and
 * "count" to an int. fromJson reads each key through options, passes its value to the matching
 * element adapter and clears one bit of mask0 per key seen. When both keys are present it calls
 * the constructor directly; otherwise it uses the Kotlin defaults constructor, found by reflection
 * and cached in constructorRef. toJson writes both keys in a fixed order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CountriesResponseDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CountriesResponseDto>() {
    /**
     * selectName returns positions in this list, so 0 is "countries" and 1 is "count"; reordering
     * it means renumbering the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("countries", "count")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "countries")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "count")

    /**
     * Shared by every thread using this adapter; a race only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<CountriesResponseDto>? = null

    /**
     * 42 is exactly the length of "GeneratedJsonAdapter(CountriesResponseDto)": 21 + 20 + 1.
     */
    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("CountriesResponseDto").append(')') }

    override fun fromJson(reader: JsonReader): CountriesResponseDto {
        var countries: List<String>? = null
        var count: Int? = 0
        // All bits start set. Bit 0 tracks countries and bit 1 tracks count, so both keys give
        // 0xfffffffc and countries alone gives 0xfffffffe. A repeated key clears its bit again,
        // and the later value wins.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    countries = listOfStringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("countries", "countries", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    count = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("count", "count", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // Bits that are still set make the defaults constructor use the declared defaults, so the
        // placeholders passed for absent keys (null countries, count 0) are ignored; the trailing
        // null fills the marker parameter.
        return if (mask0 == 0xfffffffc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            CountriesResponseDto(
                countries = countries as List<String>,
                count = count as Int
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor with default parameters sentinel
            @Suppress("UNCHECKED_CAST")
            (constructorRef ?:
                CountriesResponseDto::class.java.getDeclaredConstructor(List::class.java,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    constructorRef = it
                    }).newInstance(
                countries,
                count,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: CountriesResponseDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("countries")
        listOfStringAdapter.toJson(writer, value_.countries)
        writer.name("count")
        intAdapter.toJson(writer, value_.count)
        writer.endObject()
    }
}
