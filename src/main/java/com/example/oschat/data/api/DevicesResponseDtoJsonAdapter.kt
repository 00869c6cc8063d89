/*
 * Maps DevicesResponseDto to and from a JSON object with "devices" and "count" keys, using a list
 * adapter and an int adapter obtained from Moshi once. fromJson tracks the keys it has seen in a
 * bit mask. When any key is missing, it fills the defaults through a constructor that it finds by
 * reflection and then caches.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DevicesResponseDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DevicesResponseDto>() {
    /**
     * This order fixes the indexes selectName returns: 0 for devices, 1 for count, and -1 for any
     * other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("devices", "count")

    private val listOfDeviceSessionDtoAdapter: JsonAdapter<List<DeviceSessionDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, DeviceSessionDto::class.java),
            emptySet(), "devices")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "count")

    @Volatile
    private var constructorRef: Constructor<DevicesResponseDto>? = null

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("DevicesResponseDto").append(')')
    }

    override fun fromJson(reader: JsonReader): DevicesResponseDto {
        var devices: List<DeviceSessionDto>? = null
        // It starts non-null because the defaults constructor takes a primitive int, which cannot
        // receive null.
        var count: Int? = 0
        // Bit 0 stands for devices and bit 1 for count; a bit that is still set means that key was
        // absent.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null fails here with an error naming the key, rather than
                    // becoming the empty list.
                    devices = listOfDeviceSessionDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("devices", "devices", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // When both keys were seen, clearing bits 0 and 1 of -1 leaves 0xfffffffc, so no
        // reflection is needed.
        if (mask0 == 0xfffffffc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return DevicesResponseDto(
                devices = devices!!,
                count = count!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<DevicesResponseDto> = this.constructorRef ?:
                    DevicesResponseDto::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // For example, if only count is present the mask is 0xfffffffd, so devices gets the
            // class default while count keeps the parsed value; the trailing null fills the marker
            // parameter.
            return localConstructor.newInstance(
                devices,
                count,
                mask0,
                null
            )
        }
    }

    /**
     * Both keys are always written, so the output reads back through the direct constructor path.
     */
    override fun toJson(writer: JsonWriter, value_: DevicesResponseDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("devices")
        listOfDeviceSessionDtoAdapter.toJson(writer, value_.devices)
        writer.name("count")
        intAdapter.toJson(writer, value_.count)
        writer.endObject()
    }
}
