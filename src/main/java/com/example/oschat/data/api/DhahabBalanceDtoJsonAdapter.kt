/*
 * Reads and writes DhahabBalanceDto as a JSON object whose four int keys share one int adapter
 * from Moshi. fromJson keeps every key it recognises and clears one mask bit per key. It uses the
 * plain constructor only when all four keys appeared. Otherwise the defaults constructor, found
 * once by reflection and cached, supplies zero for the rest. toJson writes all four keys whatever
 * their values.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DhahabBalanceDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DhahabBalanceDto>() {
    /**
     * selectName returns 0 to 3 in this order, matching the when branches and the mask bits below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("balance", "dhahab_balance",
        "dhahab_points", "points")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "balance")

    @Volatile
    private var constructorRef: Constructor<DhahabBalanceDto>? = null

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("DhahabBalanceDto").append(')')
    }

    override fun fromJson(reader: JsonReader): DhahabBalanceDto {
        // These start at zero, not null, because each value goes to a primitive int parameter of
        // the defaults constructor, where null would fail.
        var balance: Int? = 0
        var dhahabBalance: Int? = 0
        var dhahabPoints: Int? = 0
        var points: Int? = 0
        // Bits 0 to 3 mark balance, dhahab_balance, dhahab_points and points as not yet seen.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for any of the four keys throws an error naming the key; it does
                    // not fall back to zero.
                    balance = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("balance", "balance", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    dhahabBalance = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dhahab_balance", "dhahab_balance", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    dhahabPoints = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dhahab_points", "dhahab_points", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    points = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("points", "points", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // Clearing all four bits leaves 0xfffffff0. If only "points" arrived, the mask is
        // 0xfffffff7, so the other branch runs.
        if (mask0 == 0xfffffff0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return DhahabBalanceDto(
                balance = balance!!,
                dhahab_balance = dhahabBalance!!,
                dhahab_points = dhahabPoints!!,
                points = points!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<DhahabBalanceDto> = this.constructorRef ?:
                    DhahabBalanceDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask's set bits tell the constructor which parameters to replace with their
            // declared zero; the final null fills the marker parameter.
            return localConstructor.newInstance(
                balance,
                dhahabBalance,
                dhahabPoints,
                points,
                mask0,
                null
            )
        }
    }

    /**
     * Because all keys are written, getTotalBalance on a read-back copy picks the same value as on
     * the original.
     */
    override fun toJson(writer: JsonWriter, value_: DhahabBalanceDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("balance")
        intAdapter.toJson(writer, value_.balance)
        writer.name("dhahab_balance")
        intAdapter.toJson(writer, value_.dhahab_balance)
        writer.name("dhahab_points")
        intAdapter.toJson(writer, value_.dhahab_points)
        writer.name("points")
        intAdapter.toJson(writer, value_.points)
        writer.endObject()
    }
}
