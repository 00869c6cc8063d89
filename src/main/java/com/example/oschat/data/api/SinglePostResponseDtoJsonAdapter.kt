/*
 * Converts the JSON object of a single post to and from SinglePostResponseDto with Moshi. fromJson
 * walks the object once. It matches each key to an index in options, reads the value with the
 * adapter for its type and clears that key's bit in mask0. It then builds the DTO through the
 * plain constructor when every key was seen. Otherwise it uses the Kotlin default-arguments
 * constructor, found by reflection, which fills in the class's own defaults for the keys that were
 * absent. toJson writes the same 19 keys back in a fixed order, and both directions share the
 * per-type adapters fetched from Moshi once, at construction.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SinglePostResponseDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SinglePostResponseDto>() {
    /**
     * The position of each key fixes the index selectName returns: 0 for id through 18 for ad. The
     * same index names the mask0 bit cleared in fromJson, so adding, removing or reordering a key
     * means changing the when branches, the masks and the final comparison together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "user_id",
        "username", "name", "avatar", "is_verified", "content", "image_url", "post_type",
        "privacy", "view_count", "like_count", "comment_count", "liked_by_me", "saved_by_me",
        "created_at", "video", "shared_from", "ad")

    /**
     * Adapters are per type, not per field, so longAdapter also reads and writes user_id, and
     * stringAdapter serves every required text field.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "username")

    /**
     * Kept apart from stringAdapter because fields read with it accept a JSON null, while fields
     * read with stringAdapter throw on null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "avatar")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "is_verified")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "view_count")

    /**
     * Nested objects go to the adapters Moshi holds for their classes; the result is stored as-is,
     * so a null from them simply leaves the field null.
     */
    private val nullablePostVideoDtoAdapter: JsonAdapter<PostVideoDto?> =
            moshi.adapter(PostVideoDto::class.java, emptySet(), "video")

    private val nullableSharedFromDtoAdapter: JsonAdapter<SharedFromDto?> =
            moshi.adapter(SharedFromDto::class.java, emptySet(), "shared_from")

    private val nullableAdDtoAdapter: JsonAdapter<AdDto?> = moshi.adapter(AdDto::class.java,
        emptySet(), "ad")

    @Volatile
    private var constructorRef: Constructor<SinglePostResponseDto>? = null

    override fun toString(): String = buildString {
        append("GeneratedJsonAdapter(").append("SinglePostResponseDto").append(')')
    }

    override fun fromJson(reader: JsonReader): SinglePostResponseDto {
        // The Long, Int and Boolean locals start non-null because newInstance unboxes them into
        // primitive parameters, where a null would fail even when the argument is going to be
        // replaced by a default.
        var id: Long? = 0L
        var userId: Long? = 0L
        var username: String? = null
        var name: String? = null
        var avatar: String? = null
        var isVerified: Boolean? = false
        var content: String? = null
        var imageUrl: String? = null
        var postType: String? = null
        var privacy: String? = null
        var viewCount: Int? = 0
        var likeCount: Int? = 0
        var commentCount: Int? = 0
        var likedByMe: Boolean? = false
        var savedByMe: Boolean? = false
        var createdAt: String? = null
        var video: PostVideoDto? = null
        var sharedFrom: SharedFromDto? = null
        var ad: AdDto? = null
        // All 32 bits start set; each key read clears one bit. Example: a body holding only id and
        // content clears bits 0 and 6, leaving 0xffffffbe.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both calls are needed: skipName consumes the unknown key and skipValue
                    // consumes its whole value, nested objects included, so the loop resumes at
                    // the next key.
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for a non-null field throws at once, naming the field, its JSON
                    // key and the reader's path, rather than falling back to the class default.
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                    // A repeated key simply overwrites the earlier value; clearing an already
                    // cleared bit changes nothing.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    userId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user_id",
                        "user_id", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
                        "username", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    // An explicit JSON null still clears bit 4, so the constructor receives null
                    // for avatar instead of applying the class's default.
                    avatar = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    isVerified = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_verified",
                        "is_verified", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content",
                        "content", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    imageUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    postType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("post_type",
                        "post_type", reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    privacy = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("privacy",
                        "privacy", reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    viewCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("view_count",
                        "view_count", reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    likeCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("like_count",
                        "like_count", reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    commentCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("comment_count",
                        "comment_count", reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    likedByMe = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("liked_by_me",
                        "liked_by_me", reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    savedByMe = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("saved_by_me",
                        "saved_by_me", reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    createdAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created_at",
                        "created_at", reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                16 -> {
                    // As with avatar, a "video": null in the body counts as present and clears bit
                    // 16.
                    video = nullablePostVideoDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                17 -> {
                    sharedFrom = nullableSharedFromDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }
                18 -> {
                    ad = nullableAdDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }
                else -> {
                }
            }
        }
        reader.endObject()
        // 0xfff80000 has bits 0 through 18 clear and the rest set, so equality holds only when all
        // 19 keys appeared. Each non-null local was then assigned from a non-null read, so the !!
        // below cannot fail.
        if (mask0 == 0xfff80000.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return SinglePostResponseDto(
                id = id!!,
                user_id = userId!!,
                username = username!!,
                name = name!!,
                avatar = avatar,
                is_verified = isVerified!!,
                content = content!!,
                image_url = imageUrl,
                post_type = postType!!,
                privacy = privacy!!,
                view_count = viewCount!!,
                like_count = likeCount!!,
                comment_count = commentCount!!,
                liked_by_me = likedByMe!!,
                saved_by_me = savedByMe!!,
                created_at = createdAt!!,
                video = video,
                shared_from = sharedFrom,
                ad = ad
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST", "RETURN_TYPE_MISMATCH_ON_OVERRIDE") val localConstructor: Constructor<SinglePostResponseDto> = this.constructorRef ?:
                    SinglePostResponseDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType, String::class.java, String::class.java,
                            String::class.java, Boolean::class.javaPrimitiveType, String::class.java,
                            String::class.java, String::class.java, String::class.java,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, String::class.java,
                            PostVideoDto::class.java, SharedFromDto::class.java,
                            AdDto::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments follow the constructor's declared order, then mask0, whose set bits tell
            // the defaults constructor which arguments to discard for declared defaults, then null
            // for the DefaultConstructorMarker parameter. Example: a body missing only ad gives
            // mask0 0xfffc0000, bit 18 set, so ad takes its default.
            return localConstructor.newInstance(
                id,
                userId,
                username,
                name,
                avatar,
                isVerified,
                content,
                imageUrl,
                postType,
                privacy,
                viewCount,
                likeCount,
                commentCount,
                likedByMe,
                savedByMe,
                createdAt,
                video,
                sharedFrom,
                ad,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SinglePostResponseDto?) {
        if (value_ == null) {
            // A null DTO is rejected here; callers needing null output must use the nullSafe
            // wrapper the message names.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written in options order. Nullable fields pass through the nullable
        // adapters, and whether a null pair actually appears depends on the writer's
        // serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("user_id")
        longAdapter.toJson(writer, value_.user_id)
        writer.name("username")
        stringAdapter.toJson(writer, value_.username)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("avatar")
        nullableStringAdapter.toJson(writer, value_.avatar)
        writer.name("is_verified")
        booleanAdapter.toJson(writer, value_.is_verified)
        writer.name("content")
        stringAdapter.toJson(writer, value_.content)
        writer.name("image_url")
        nullableStringAdapter.toJson(writer, value_.image_url)
        writer.name("post_type")
        stringAdapter.toJson(writer, value_.post_type)
        writer.name("privacy")
        stringAdapter.toJson(writer, value_.privacy)
        writer.name("view_count")
        intAdapter.toJson(writer, value_.view_count)
        writer.name("like_count")
        intAdapter.toJson(writer, value_.like_count)
        writer.name("comment_count")
        intAdapter.toJson(writer, value_.comment_count)
        writer.name("liked_by_me")
        booleanAdapter.toJson(writer, value_.liked_by_me)
        writer.name("saved_by_me")
        booleanAdapter.toJson(writer, value_.saved_by_me)
        writer.name("created_at")
        stringAdapter.toJson(writer, value_.created_at)
        writer.name("video")
        nullablePostVideoDtoAdapter.toJson(writer, value_.video)
        writer.name("shared_from")
        nullableSharedFromDtoAdapter.toJson(writer, value_.shared_from)
        writer.name("ad")
        nullableAdDtoAdapter.toJson(writer, value_.ad)
        writer.endObject()
    }
}
