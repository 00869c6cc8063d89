/*
 * Maps JSON objects with the keys total, used, available and max_hours to and from VipFreePinDto,
 * and one Int adapter serves all four fields. fromJson accepts keys in any order, skips unknown
 * ones and records in mask0 which fields appeared. The mask then selects either the direct
 * constructor or Kotlin's default-parameter constructor, which is looked up once by reflection and
 * cached in constructorRef. toJson writes all four keys every time, including those that hold
 * default values.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VipFreePinDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<VipFreePinDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("total", "used", "available", "max_hours")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "total")

    @Volatile
    private var constructorRef: Constructor<VipFreePinDto>? = null

    @OptIn(ExperimentalStdlibApi::class)
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("VipFreePinDto").append(')')
    }

    override fun fromJson(reader: JsonReader): VipFreePinDto {
        var total: Int? = 0
        var used: Int? = 0
        var available: Int? = 0
        var max_hours: Int? = 0
        // Bits 0 to 3 stand for total, used, available and max_hours, in option order; reading a
        // key clears its bit, and a repeated key overwrites the earlier value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null throws a JsonDataException that names the field; it
                    // does not fall back to the default.
                    total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    used = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("used", "used", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    available = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("available", "available",
                        reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    max_hours = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("max_hours", "max_hours",
                        reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // Only when all four keys are present are exactly the low four bits clear. For
        // {"total":5,"used":2} the mask is 0xfffffffc, so bits 2 and 3 stay set and the object
        // gets available 0 and max_hours 24, not the 0 held in the local max_hours.
        if (mask0 == 0xfffffff0.toInt()) {
            return VipFreePinDto(
                total = total!!,
                used = used!!,
                available = available!!,
                max_hours = max_hours!!,
            )
        } else {
            // The lookup needs the four Int parameters plus the mask and the marker. Concurrent
            // first calls may each resolve the constructor and store the same one.
            val localConstructor: Constructor<VipFreePinDto> = this.constructorRef ?:
            VipFreePinDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                total,
                used,
                available,
                max_hours,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: VipFreePinDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("total")
        intAdapter.toJson(writer, value_.total)
        writer.name("used")
        intAdapter.toJson(writer, value_.used)
        writer.name("available")
        intAdapter.toJson(writer, value_.available)
        writer.name("max_hours")
        intAdapter.toJson(writer, value_.max_hours)
        writer.endObject()
    }
}
