/*
 * Converts DhahabTransactionDto to and from JSON with Moshi, handing each field to an Int, String
 * or nullable String adapter resolved once at construction. fromJson reads keys in any order and
 * skips unknown ones. It records in a bitmask which of the six fields arrived, then calls either
 * the primary constructor or a cached default-argument constructor, so absent keys take the data
 * class defaults. toJson writes all six fields in a fixed order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class DhahabTransactionDtoJsonAdapter(moshi: Moshi) :
        JsonAdapter<DhahabTransactionDto>() {
    /**
     * The position of each name here is the index selectName returns, so the when branches 0 to 5
     * must follow this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("points", "amount",
            "action_type", "label", "description", "created_at")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
            emptySet(), "points")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "action_type")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter<String?>(String::class.java, emptySet(), "description")

    @Volatile
    private var constructorRef: Constructor<DhahabTransactionDto>? = null

    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("DhahabTransactionDto").append(')') }

    override fun fromJson(reader: JsonReader): DhahabTransactionDto {
        // The Ints start at 0 rather than null because they are passed to primitive int parameters
        // when the default-argument constructor is used.
        var points: Int? = 0
        var amount: Int? = 0
        var actionType: String? = null
        var label: String? = null
        var description: String? = null
        var createdAt: String? = null
        // Every bit starts set, meaning use the default; branches clear 1 for points, 2 amount, 4
        // action_type, 8 label, 0x10 description, 0x20 created_at.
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
                    // A JSON null for a non-null field fails through Util.unexpectedNull instead
                    // of keeping the default.
                    points = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("points",
                            "points", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    amount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amount",
                            "amount", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    actionType = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("action_type", "action_type", reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label",
                            "label", reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    // An explicit null is accepted and still clears the bit, so the property ends
                    // up null, the same as its default.
                    description = nullableStringAdapter.fromJson(reader)
                    // Null-value with default value: clear mask bit
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    createdAt = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("created_at", "created_at", reader)
                    mask0 = mask0 and 0x20.inv()
                }
            }
        }
        reader.endObject()
        // All six properties present: call the primary constructor directly.
        if (mask0 == -64) {
            return DhahabTransactionDto(
                    points = points as Int,
                    amount = amount as Int,
                    action_type = actionType as String,
                    label = label as String,
                    description = description,
                    created_at = createdAt as String
            )
        } else {
            // This constructor takes the six values, then the mask and a marker; each set bit
            // makes it ignore the passed 0 or null and use the declared default.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<DhahabTransactionDto> = this.constructorRef ?:
                    DhahabTransactionDto::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java,
                    String::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it }
            return localConstructor.newInstance(points, amount, actionType, label, description,
                    createdAt, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: DhahabTransactionDto?) {
        // Null values must go through a nullSafe wrapper, because this adapter rejects null
        // outright.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        writer.name("points")
        intAdapter.toJson(writer, value_.points)
        writer.name("amount")
        intAdapter.toJson(writer, value_.amount)
        writer.name("action_type")
        stringAdapter.toJson(writer, value_.action_type)
        writer.name("label")
        stringAdapter.toJson(writer, value_.label)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("created_at")
        stringAdapter.toJson(writer, value_.created_at)
        writer.endObject()
    }
}
