/*
 * Converts AdDto to and from a JSON object with seven snake_case keys. fromJson accepts the keys
 * in any order and records in a bitmask which ones appeared. If every key appeared, it builds the
 * object with the plain constructor. Otherwise it uses a reflectively found default-arguments
 * constructor, caching it in constructorRef. toJson writes every field back under the same keys.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AdDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AdDto>() {
    /**
     * Filled by the fallback path in fromJson. It is volatile so that a constructor stored by one
     * thread is seen by others. A race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<AdDto>? = null

    /**
     * The index of each name here is the branch that selectName returns in fromJson. It also fixes
     * which mask bit that key clears, from id at bit 0 to click_url at bit 6.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "content", "image_url", "ad_type",
        "cta_link", "click_url")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "title")

    /**
     * Used for image_url, cta_link and click_url, which accept JSON null. title, content and
     * ad_type go through stringAdapter instead, which rejects null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "image_url")

    override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("AdDto").append(')')
    }

    override fun fromJson(reader: JsonReader): AdDto {
        var localConstructor: Constructor<AdDto>? = constructorRef
        var id: Long = 0
        var title: String? = null
        var content: String? = null
        var image_url: String? = null
        var ad_type: String? = null
        var cta_link: String? = null
        var click_url: String? = null
        // Every bit starts set, and reading a key clears its bit. The bits still set afterwards
        // mark the keys the input left out.
        var localMask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for id throws here instead of becoming 0.
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                    localMask = localMask and 0xfffffffe.toInt()
                }
                1 -> {
                    title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                            "title", reader)
                    localMask = localMask and 0xfffffffd.toInt()
                }
                2 -> {
                    content = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("content", "content", reader)
                    localMask = localMask and 0xfffffffb.toInt()
                }
                3 -> {
                    image_url = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xfffffff7.toInt()
                }
                4 -> {
                    ad_type = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("ad_type", "ad_type", reader)
                    localMask = localMask and 0xffffffef.toInt()
                }
                5 -> {
                    cta_link = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xffffffdf.toInt()
                }
                6 -> {
                    click_url = nullableStringAdapter.fromJson(reader)
                    localMask = localMask and 0xffffffbf.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This matches only when all seven low bits were cleared, because no key touches the high
        // bits. For example, input lacking click_url leaves bit 6 set, giving 0xffffffc0, so the
        // reflective branch runs.
        return if (localMask == 0xffffff80.toInt()) {
            // The casts hold because reaching this branch means each of these fields was read, and
            // its adapter throws on null.
            @Suppress("UNCHECKED_CAST")
            AdDto(
                id = id,
                title = title as String,
                content = content as String,
                image_url = image_url,
                ad_type = ad_type as String,
                cta_link = cta_link,
                click_url = click_url
            )
        } else {
            localConstructor = this.constructorRef
            if (localConstructor == null) {
                // Looked up on the first call that needs it. The trailing Int receives localMask
                // and the marker slot receives null, which is the shape of Kotlin's
                // default-argument constructors.
                localConstructor = AdDto::class.java.getDeclaredConstructor(
                    Long::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            }
            // For each parameter that has a default and whose bit is still set, the default is
            // used and the null passed in its slot is ignored.
            localConstructor.newInstance(
                id,
                title,
                content,
                image_url,
                ad_type,
                cta_link,
                click_url,
                localMask,
                null
            )
        }
    }

    /**
     * Writes all seven keys in a fixed order. A null value_ throws instead of being written as
     * JSON null.
     */
    override fun toJson(writer: JsonWriter, `value_`: AdDto?) {
        if (`value_` == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, `value_`.id)
        writer.name("title")
        stringAdapter.toJson(writer, `value_`.title)
        writer.name("content")
        stringAdapter.toJson(writer, `value_`.content)
        writer.name("image_url")
        nullableStringAdapter.toJson(writer, `value_`.image_url)
        writer.name("ad_type")
        stringAdapter.toJson(writer, `value_`.ad_type)
        writer.name("cta_link")
        nullableStringAdapter.toJson(writer, `value_`.cta_link)
        writer.name("click_url")
        nullableStringAdapter.toJson(writer, `value_`.click_url)
        writer.endObject()
    }
}
