/*
 * Converts DeviceSessionDto to and from JSON, handling seven keys with separate adapters for long,
 * required string, nullable string and boolean values. fromJson clears one mask bit per recognised
 * key. It rejects explicit nulls for id, kind, label and is_current, but allows them for
 * device_type and the two timestamps. When every key appeared it calls the constructor directly;
 * otherwise it passes the mask to a defaults constructor that it looks up once by reflection and
 * caches in a volatile field.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeviceSessionDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DeviceSessionDto>() {
    /**
     * The index order 0 to 6 here must match the when branches and the mask bits in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "kind", "label",
        "device_type", "is_current", "signed_in_at", "last_used_at")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "kind")

    /**
     * This adapter is shared by device_type, signed_in_at and last_used_at, and it lets a JSON
     * null through as a Kotlin null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "device_type")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "is_current")

    @Volatile
    private var constructorRef: Constructor<DeviceSessionDto>? = null

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("DeviceSessionDto").append(')')
    }

    override fun fromJson(reader: JsonReader): DeviceSessionDto {
        // id and isCurrent start at 0L and false because they go to primitive parameters, which
        // cannot take null. kind and label may stay null; when their keys are missing, the mask
        // hands them to the defaults constructor.
        var id: Long? = 0L
        var kind: String? = null
        var label: String? = null
        var deviceType: String? = null
        var isCurrent: Boolean? = false
        var signedInAt: String? = null
        var lastUsedAt: String? = null
        // Bit n stays set until the key at index n is read, so the seven keys use bits 0 to 6.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    kind = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("kind",
                        "kind", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label",
                        "label", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    // There is no null check here: an explicit null is stored and still clears the
                    // bit, so the value stays null instead of taking any default.
                    deviceType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    isCurrent = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "is_current", "is_current", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    signedInAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    lastUsedAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffff80 is -1 with its low seven bits cleared, meaning every key was seen at least
        // once.
        if (mask0 == 0xffffff80.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return DeviceSessionDto(
                id = id!!,
                kind = kind!!,
                label = label!!,
                device_type = deviceType,
                is_current = isCurrent!!,
                signed_in_at = signedInAt,
                last_used_at = lastUsedAt
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<DeviceSessionDto> = this.constructorRef ?:
                    DeviceSessionDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                        String::class.java, String::class.java, String::class.java,
                        Boolean::class.javaPrimitiveType, String::class.java, String::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        // Only the first lookup pays for reflection; later calls reuse this cached
                        // constructor.
                        this.constructorRef = it }
            // For example, a body without last_used_at leaves bit 6 set (mask 0xffffffc0), so that
            // parameter gets its declared default while the others keep their parsed values.
            return localConstructor.newInstance(
                id,
                kind,
                label,
                deviceType,
                isCurrent,
                signedInAt,
                lastUsedAt,
                mask0,
                null
            )
        }
    }

    /**
     * All seven keys are written in options order. Whether null fields appear as JSON null depends
     * on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: DeviceSessionDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("kind")
        stringAdapter.toJson(writer, value_.kind)
        writer.name("label")
        stringAdapter.toJson(writer, value_.label)
        writer.name("device_type")
        nullableStringAdapter.toJson(writer, value_.device_type)
        writer.name("is_current")
        booleanAdapter.toJson(writer, value_.is_current)
        writer.name("signed_in_at")
        nullableStringAdapter.toJson(writer, value_.signed_in_at)
        writer.name("last_used_at")
        nullableStringAdapter.toJson(writer, value_.last_used_at)
        writer.endObject()
    }
}
