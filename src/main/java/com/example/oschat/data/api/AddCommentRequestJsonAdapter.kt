/*
 * Reads and writes AddCommentRequest as a JSON object with the keys content and parent_comment_id.
 * fromJson records in localMask whether parent_comment_id appeared. That mask chooses between the
 * plain constructor and a cached reflective constructor that supplies the parameter's default.
 * content is required on both paths.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AddCommentRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AddCommentRequest>() {
    /**
     * Filled lazily by the fallback path in fromJson and reused on later calls.
     */
    @Volatile
    private var constructorRef: Constructor<AddCommentRequest>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("content", "parent_comment_id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "content")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "parent_comment_id")

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("AddCommentRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): AddCommentRequest {
        var localConstructor: Constructor<AddCommentRequest>? = constructorRef
        var content: String? = null
        var parent_comment_id: Long? = null
        var localMask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // content gets no mask bit because it has no default. A JSON null fails right
                // here, and an absent key is caught by the null checks after the loop.
                0 -> content = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("content", "content", reader)
                1 -> {
                    parent_comment_id = nullableLongAdapter.fromJson(reader)
                    // This clears bit 1 even when the value is JSON null, so an explicit null
                    // still takes the plain constructor.
                    localMask = localMask and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Bit 0 is never cleared. With {"content":"hi","parent_comment_id":5} the mask ends at
        // 0xfffffffd and the object is built directly. With {"content":"hi"} the mask stays -1,
        // and the still-set bit 1 makes parent_comment_id take its default of null.
        return if (localMask == 0xfffffffd.toInt()) {
            if (content == null) {
                throw Util.missingProperty("content", "content", reader)
            }
            AddCommentRequest(
                content = content,
                parent_comment_id = parent_comment_id
            )
        } else {
            localConstructor = this.constructorRef
            if (localConstructor == null) {
                // The Int slot receives localMask and the marker slot receives null.
                localConstructor =
                        AddCommentRequest::class.java.getDeclaredConstructor(String::class.java,
                        Long::class.javaObjectType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            }
            // This check is repeated on this path because the mask says nothing about content.
            if (content == null) {
                throw Util.missingProperty("content", "content", reader)
            }
            localConstructor.newInstance(content, parent_comment_id, localMask, null)
        }
    }

    /**
     * Always writes both keys. A null value_ throws instead of producing JSON null.
     */
    override fun toJson(writer: JsonWriter, `value_`: AddCommentRequest?) {
        if (`value_` == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("content")
        stringAdapter.toJson(writer, `value_`.content)
        writer.name("parent_comment_id")
        nullableLongAdapter.toJson(writer, `value_`.parent_comment_id)
        writer.endObject()
    }
}
