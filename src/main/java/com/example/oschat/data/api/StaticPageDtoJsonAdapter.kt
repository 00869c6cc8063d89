/*
 * Converts the JSON object for a static page to and from StaticPageDto with Moshi. fromJson reads
 * slug, site_name and content in any order, skipping unknown keys, and clears one bit of mask0 per
 * key seen. It then uses the plain constructor when all three keys were present, and otherwise the
 * reflective default-arguments constructor so that the DTO's declared defaults fill the gaps.
 * toJson writes the three keys back in fixed order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StaticPageDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<StaticPageDto>() {
    /**
     * Index 0, 1 and 2 here match the when branches and bits 0, 1 and 2 of mask0.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("slug",
        "site_name", "content")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "slug")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "site_name")

    @Volatile
    private var constructorRef: Constructor<StaticPageDto>? = null

    override fun toString(): String = buildString {
        append("GeneratedJsonAdapter(").append("StaticPageDto").append(')')
    }

    override fun fromJson(reader: JsonReader): StaticPageDto {
        var slug: String? = null
        var siteName: String? = null
        var content: String? = null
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
                    // A JSON null slug throws even though slug has a default; only an absent key
                    // falls back to the empty string.
                    slug = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("slug",
                        "slug", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // An explicit null clears bit 1, so the constructor gets null directly.
                    siteName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    content = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                else -> {
                }
            }
        }
        reader.endObject()
        // Equality needs bits 0 to 2 all clear. Example: a body with only slug leaves 0xfffffffe,
        // so the reflective path runs and site_name and content take their declared defaults of
        // null.
        if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return StaticPageDto(
                slug = slug!!,
                site_name = siteName,
                content = content
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST", "RETURN_TYPE_MISMATCH_ON_OVERRIDE") val localConstructor: Constructor<StaticPageDto> = this.constructorRef ?:
                    StaticPageDto::class.java.getDeclaredConstructor(String::class.java,
                            String::class.java, String::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Here mask0 marks the missing arguments to default, and the final null fills the
            // DefaultConstructorMarker slot.
            return localConstructor.newInstance(
                slug,
                siteName,
                content,
                mask0,
                null
            )
        }
    }

    /**
     * Throws on a null page and otherwise writes all three keys, the nullable ones through
     * nullableStringAdapter.
     */
    override fun toJson(writer: JsonWriter, value_: StaticPageDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("slug")
        stringAdapter.toJson(writer, value_.slug)
        writer.name("site_name")
        nullableStringAdapter.toJson(writer, value_.site_name)
        writer.name("content")
        nullableStringAdapter.toJson(writer, value_.content)
        writer.endObject()
    }
}
