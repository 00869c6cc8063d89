/*
 * Reads and writes EmailPendingDto as a JSON object with seven keys, each read through a String or
 * Int adapter taken from Moshi. fromJson walks the object once, storing each known value and
 * clearing one bit of mask0 per key seen. It then builds the DTO directly when all seven keys
 * appeared, or through the cached Kotlin default-argument constructor when some were missing, so
 * missing keys get the class defaults. purpose is the only field that rejects JSON null. toJson
 * writes all seven keys in the order of the options list.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EmailPendingDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<EmailPendingDto>() {

    /**
     * A key's position in this list is the index selectName returns and the bit number cleared in
     * fromJson, so reordering it requires renumbering both.
     */
    private val options = JsonReader.Options.of(
        "purpose", "email", "target_email", "expires_in", "resend_in", "expires_at",
        "last_sent_at",
    )

    /**
     * Although requested the same way as nullableStringAdapter, only this adapter's result is
     * checked for null in fromJson.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "purpose")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "email")
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "expires_in")

    /**
     * Looked up lazily on the first partial object; concurrent first calls may each look it up and
     * store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<EmailPendingDto>? = null

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("EmailPendingDto").append(')')
    }

    override fun fromJson(reader: JsonReader): EmailPendingDto {
        var purpose: String? = null
        var email: String? = null
        var target: String? = null
        var expires: Int? = null
        var resend: Int? = null
        var expiresAt: String? = null
        var lastSent: String? = null
        // Starts with all bits set, meaning every parameter would take its default.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    purpose = stringAdapter.fromJson(reader)
                    // An explicit null for purpose fails with a JsonDataException naming the key
                    // and reader path instead of falling back to the empty-string default; only a
                    // missing key gets that default.
                    if (purpose == null) {
                        throw Util.unexpectedNull("purpose", "purpose", reader)
                    }
                    mask0 = mask0 and (1).inv()
                }

                1 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (2).inv()
                }

                2 -> {
                    target = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (4).inv()
                }

                3 -> {
                    expires = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (8).inv()
                }

                4 -> {
                    resend = nullableIntAdapter.fromJson(reader)
                    // From the fifth key on, bits are written as shifts; 1 shl 4 is 16, continuing
                    // the sequence 1, 2, 4, 8.
                    mask0 = mask0 and (1 shl 4).inv()
                }

                5 -> {
                    expiresAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }

                6 -> {
                    lastSent = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }
            }
        }
        reader.endObject()

        // -(1 shl 7) is -128, the value -1 takes once bits 0 through 6 are all cleared, so this
        // branch means every key was present.
        if (mask0 == -(1 shl 7)) {
            // The cast holds because bit 0 is cleared only after purpose passed the null check.
            return EmailPendingDto(
                purpose = purpose as String,
                email = email,
                target_email = target,
                expires_in = expires,
                resend_in = resend,
                expires_at = expiresAt,
                last_sent_at = lastSent,
            )
        }

        // Example: a body with only purpose and email clears bits 0 and 1, leaving mask0 = -4, so
        // the constructor uses the defaults for target_email through last_sent_at.
        var localConstructor = constructorRef
        if (localConstructor == null) {
            val constructor = EmailPendingDto::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            )
            constructorRef = constructor
            localConstructor = constructor
        }

        // The argument order must match the parameter types given to getDeclaredConstructor, with
        // the mask and a null marker last.
        return localConstructor.newInstance(
            purpose,
            email,
            target,
            expires,
            resend,
            expiresAt,
            lastSent,
            mask0,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: EmailPendingDto?) {
        // Top-level nulls are refused; wrap the adapter in nullSafe to allow them.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("purpose")
        stringAdapter.toJson(writer, value_.purpose)

        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)

        writer.name("target_email")
        nullableStringAdapter.toJson(writer, value_.target_email)

        writer.name("expires_in")
        nullableIntAdapter.toJson(writer, value_.expires_in)

        writer.name("resend_in")
        nullableIntAdapter.toJson(writer, value_.resend_in)

        writer.name("expires_at")
        nullableStringAdapter.toJson(writer, value_.expires_at)

        writer.name("last_sent_at")
        nullableStringAdapter.toJson(writer, value_.last_sent_at)

        writer.endObject()
    }
}
