/*
 * Converts VerificationRequestDto to and from JSON with Moshi. fromJson reads the object once and
 * records in a bit mask which of the five names appeared. If all five appeared it calls the normal
 * constructor; otherwise it calls a reflective constructor that fills in the data class defaults.
 * The delegate adapters come from the Moshi instance passed in.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VerificationRequestDtoJsonAdapter(moshi: Moshi) :
    JsonAdapter<VerificationRequestDto>() {

    /**
     * The index order here drives the selectName branches below: 0 id, 1 status, 2 category, 3
     * created_at, 4 reviewed_at. Reordering these names without also changing the branches would
     * store values in the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
            "status", "category", "created_at", "reviewed_at")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "status")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "reviewed_at")

    /**
     * Set on the first fromJson call that needs defaults and reused afterwards. Volatile makes the
     * cached constructor visible to other threads; a concurrent first lookup only repeats the same
     * reflection.
     */
    @Volatile
    private var constructorRef: Constructor<VerificationRequestDto>? = null

    public override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("VerificationRequestDto").append(')') }

    public override fun fromJson(reader: JsonReader): VerificationRequestDto {
        var id: Long? = 0L
        var status: String? = null
        var category: String? = null
        var created_at: String? = null
        var reviewed_at: String? = null
        // Every bit starts set, meaning "use the default". Each field that is read clears its own
        // bit, from bit 0 for id up to bit 4 for reviewed_at.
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
                    // A JSON null for a non-null field throws here instead of falling back to the
                    // default. Only a name that is absent gets the default.
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                            "status", reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    category = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("category",
                            "category", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    created_at = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created_at",
                            "created_at", reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    // Nullable string adapter handles null correctly without throwing Util.unexpectedNull
                    reviewed_at = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the value is an explicit null, so that null is
                    // passed through; the default is null as well.
                    mask0 = mask0 and 0x00000010.inv()
                }
            }
        }
        reader.endObject()
        // This matches only when the five low bits are all cleared. For example, a body that has
        // only id and status leaves the mask at 0xfffffffc and takes the else branch.
        if (mask0 == 0xffffffe0.toInt()) {
            // All parameters with defaults are present.
            return VerificationRequestDto(
                id = id!!,
                status = status!!,
                category = category!!,
                created_at = created_at!!,
                reviewed_at = reviewed_at,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor, caching the lookup.
            val localConstructor: Constructor<VerificationRequestDto> = this.constructorRef
                    ?: VerificationRequestDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask tells the defaults constructor which arguments to replace. In the example
            // above, category and created_at become empty strings and reviewed_at becomes null.
            // The final null fills the marker parameter.
            return localConstructor.newInstance(id, status, category, created_at, reviewed_at, mask0, null)
        }
    }

    public override fun toJson(writer: JsonWriter, value_: VerificationRequestDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, whether or not it equals its default.
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("category")
        stringAdapter.toJson(writer, value_.category)
        writer.name("created_at")
        stringAdapter.toJson(writer, value_.created_at)
        writer.name("reviewed_at")
        nullableStringAdapter.toJson(writer, value_.reviewed_at)
        writer.endObject()
    }
}
