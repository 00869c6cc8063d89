/*
 * Reads and writes EmailActionResponseDto as a JSON object with the keys message, purpose,
 * cancelled and email_state, handing each value to an adapter obtained from the Moshi instance
 * passed in. fromJson records which keys appeared in a bit mask. It builds the object with its
 * regular constructor when all four keys appeared. Otherwise it goes through the Kotlin
 * default-argument constructor, which is looked up by reflection once and cached. toJson writes
 * all four keys in one fixed order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EmailActionResponseDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<EmailActionResponseDto>() {

    /**
     * A key's position in this list is the index selectName returns, so fromJson's cases 0 to 3
     * and bits 1, 2, 4 and 8 must stay aligned with it.
     */
    private val options = JsonReader.Options.of(
        "message", "purpose", "cancelled", "email_state",
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "message")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "cancelled")
    /**
     * Nested state objects go to whatever adapter Moshi resolves for EmailStateDto.
     */
    private val nullableEmailStateDtoAdapter: JsonAdapter<EmailStateDto?> = moshi.adapter(EmailStateDto::class.java, emptySet(), "email_state")

    /**
     * Cached reflective constructor; a race only makes two threads both look it up and store the
     * same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<EmailActionResponseDto>? = null

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("EmailActionResponseDto").append(')')
    }

    override fun fromJson(reader: JsonReader): EmailActionResponseDto {
        var message: String? = null
        var purpose: String? = null
        var cancelled: Boolean? = null
        var email_state: EmailStateDto? = null
        // Every set bit marks a parameter whose default should be used. Each key read clears its
        // bit even when its value is JSON null, so an explicit null is passed as null rather than
        // replaced by the default.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1).inv()
                }

                1 -> {
                    purpose = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (2).inv()
                }

                2 -> {
                    cancelled = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and (4).inv()
                }

                3 -> {
                    email_state = nullableEmailStateDtoAdapter.fromJson(reader)
                    mask0 = mask0 and (8).inv()
                }
            }
        }
        reader.endObject()

        // With bits 0 to 3 cleared, -1 becomes -16, which equals -(1 shl 4), so this branch means
        // every key was present.
        if (mask0 == -(1 shl 4)) {
            return EmailActionResponseDto(
                message = message,
                purpose = purpose,
                cancelled = cancelled,
                email_state = email_state,
            )
        }

        // Example: a body with only message gives mask0 = -2. The bits for purpose, cancelled and
        // email_state stay set, so the default-argument constructor applies their defaults.
        var localConstructor = constructorRef
        if (localConstructor == null) {
            val constructor = EmailActionResponseDto::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Boolean::class.javaObjectType,
                EmailStateDto::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            )
            constructorRef = constructor
            localConstructor = constructor
        }

        // The trailing null fills the DefaultConstructorMarker slot, which only marks this
        // constructor as the defaults variant.
        return localConstructor.newInstance(
            message,
            purpose,
            cancelled,
            email_state,
            mask0,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: EmailActionResponseDto?) {
        // Nulls are rejected here; a nullable top-level value needs the nullSafe wrapper instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)

        writer.name("purpose")
        nullableStringAdapter.toJson(writer, value_.purpose)

        writer.name("cancelled")
        nullableBooleanAdapter.toJson(writer, value_.cancelled)

        writer.name("email_state")
        nullableEmailStateDtoAdapter.toJson(writer, value_.email_state)

        writer.endObject()
    }
}
