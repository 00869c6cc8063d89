/*
 * Converts VerificationStatusDto to and from JSON with Moshi. fromJson reads the object once and
 * records in a bit mask which of the four names were present. It builds the object directly when
 * all four were present; otherwise it goes through a cached reflective constructor that applies
 * the declared defaults. The nested latest_request is handled by a VerificationRequestDto adapter
 * obtained from the same Moshi instance.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VerificationStatusDtoJsonAdapter(moshi: Moshi) :
    JsonAdapter<VerificationStatusDto>() {

    /**
     * The name indexes 0 to 3 must stay in step with the selectName branches and the mask bits
     * below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("is_verified",
            "can_apply", "cooldown_left_days", "latest_request")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "is_verified")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
            "cooldown_left_days")

    private val nullableVerificationRequestDtoAdapter: JsonAdapter<VerificationRequestDto?> =
            moshi.adapter(VerificationRequestDto::class.java, emptySet(), "latest_request")

    @Volatile
    private var constructorRef: Constructor<VerificationStatusDto>? = null

    public override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(").append("VerificationStatusDto").append(')') }

    public override fun fromJson(reader: JsonReader): VerificationStatusDto {
        var is_verified: Boolean? = false
        // This false is never used when can_apply is absent. Its bit stays set, and the defaults
        // constructor substitutes the declared default of true.
        var can_apply: Boolean? = false
        var cooldown_left_days: Int? = 0
        var latest_request: VerificationRequestDto? = null
        // All bits start set. Bits 0 to 3 are cleared as is_verified, can_apply,
        // cooldown_left_days and latest_request are read.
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
                    // An explicit JSON null for a Boolean or Int field throws rather than taking
                    // the default.
                    is_verified = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_verified",
                            "is_verified", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    can_apply = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("can_apply",
                            "can_apply", reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    cooldown_left_days = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cooldown_left_days",
                            "cooldown_left_days", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    // An explicit null is accepted here and still clears bit 3, so latest_request
                    // stays null.
                    latest_request = nullableVerificationRequestDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
            }
        }
        reader.endObject()
        // This matches only when all four low bits are cleared. For example, a body with only
        // is_verified gives the mask 0xfffffffe and takes the reflective path.
        if (mask0 == 0xfffffff0.toInt()) {
            // All parameters with defaults are present.
            return VerificationStatusDto(
                is_verified = is_verified!!,
                can_apply = can_apply!!,
                cooldown_left_days = cooldown_left_days!!,
                latest_request = latest_request,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor, caching the lookup.
            val localConstructor: Constructor<VerificationStatusDto> = this.constructorRef
                    ?: VerificationStatusDto::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    VerificationRequestDto::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // With that mask, can_apply becomes true, cooldown_left_days becomes 0 and
            // latest_request becomes null. The trailing null fills the marker parameter.
            return localConstructor.newInstance(is_verified, can_apply,
                    cooldown_left_days, latest_request, mask0, null)
        }
    }

    public override fun toJson(writer: JsonWriter, value_: VerificationStatusDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All four properties are always written in this order, with latest_request handed to the
        // nested adapter.
        writer.beginObject()
        writer.name("is_verified")
        booleanAdapter.toJson(writer, value_.is_verified)
        writer.name("can_apply")
        booleanAdapter.toJson(writer, value_.can_apply)
        writer.name("cooldown_left_days")
        intAdapter.toJson(writer, value_.cooldown_left_days)
        writer.name("latest_request")
        nullableVerificationRequestDtoAdapter.toJson(writer, value_.latest_request)
        writer.endObject()
    }
}
