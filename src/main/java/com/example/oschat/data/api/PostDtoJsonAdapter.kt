/*
 * Converts a post between a JSON object with snake_case keys and PostDto, rejecting nulls for
 * required values and leaving absent keys to the class's defaults. fromJson matches each key
 * against a fixed name table and reads its value with an adapter shared by every field of that
 * type. It also clears one bit of a mask for each key it sees. The mask then chooses between
 * calling PostDto's primary constructor directly and calling a reflective constructor that takes
 * the mask, so that defaults fill the gaps. That reflective constructor is looked up once and
 * cached in a volatile field, and toJson writes all eighteen keys in the name table's order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PostDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PostDto>() {
    /**
     * Filled on the first read that lacks a key, and volatile so other threads see the stored
     * reference. Two threads racing here may each do the lookup, but both store an equivalent
     * constructor, so the only cost is a repeated lookup.
     */
    @Volatile
    private var constructorRef: Constructor<PostDto>? = null

    /**
     * Order matters: selectName returns an index into this list, and that index is also the bit
     * position cleared in the mask, so privacy at index 9 clears the bit worth 512.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "user_id",
        "username",
        "name",
        "avatar",
        "is_verified",
        "content",
        "image_url",
        "post_type",
        "privacy",
        "view_count",
        "like_count",
        "comment_count",
        "liked_by_me",
        "saved_by_me",
        "created_at",
        "video",
        "shared_from"
    )

    /**
     * One adapter per value type serves every field of that type, so longAdapter also reads
     * user_id and stringAdapter reads content and created_at; the trailing name only labels the
     * lookup.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "username")
    /**
     * The nullable adapters pass a JSON null straight through, which is why avatar, image_url,
     * video and shared_from have no null check in fromJson.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "avatar")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "is_verified")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "view_count")

    private val nullablePostVideoDtoAdapter: JsonAdapter<PostVideoDto?> = moshi.adapter(PostVideoDto::class.java, emptySet(), "video")

    private val nullableSharedFromDtoAdapter: JsonAdapter<SharedFromDto?> = moshi.adapter(SharedFromDto::class.java, emptySet(), "shared_from")

    /**
     * The builder is sized exactly: 21 characters of prefix plus 7 for PostDto plus 1 for the
     * closing parenthesis makes 29.
     */
    override fun toString(): String {
        val sb = StringBuilder(29)
        sb.append("GeneratedJsonAdapter(").append("PostDto").append(')')
        return sb.toString()
    }

    /**
     * A key that is present with null for a non-null field throws at once through
     * Util.unexpectedNull, while a key that never appears is left to PostDto's defaults. If a key
     * appears twice, the later value wins and its bit simply stays cleared.
     */
    override fun fromJson(reader: JsonReader): PostDto? {
        // These starting values are placeholders: an absent field keeps its mask bit set, so the
        // defaults constructor ignores whatever is passed for it.
        var id: Long? = 0
        var userId: Long? = 0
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

        // Each cleared bit marks a field that was present in the JSON
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Names outside the table are skipped together with their values, whatever
                    // shape those values have, so extra keys do not fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = longAdapter.fromJson(reader)
                    if (id == null) throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    userId = longAdapter.fromJson(reader)
                    if (userId == null) throw Util.unexpectedNull("user_id", "user_id", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    username = stringAdapter.fromJson(reader)
                    if (username == null) throw Util.unexpectedNull("username", "username", reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) throw Util.unexpectedNull("name", "name", reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    avatar = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    isVerified = booleanAdapter.fromJson(reader)
                    if (isVerified == null) throw Util.unexpectedNull("is_verified", "is_verified", reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    content = stringAdapter.fromJson(reader)
                    if (content == null) throw Util.unexpectedNull("content", "content", reader)
                    mask0 = mask0 and 64.inv()
                }
                7 -> {
                    imageUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 128.inv()
                }
                8 -> {
                    postType = stringAdapter.fromJson(reader)
                    if (postType == null) throw Util.unexpectedNull("post_type", "post_type", reader)
                    mask0 = mask0 and 256.inv()
                }
                9 -> {
                    privacy = stringAdapter.fromJson(reader)
                    if (privacy == null) throw Util.unexpectedNull("privacy", "privacy", reader)
                    mask0 = mask0 and 512.inv()
                }
                10 -> {
                    viewCount = intAdapter.fromJson(reader)
                    if (viewCount == null) throw Util.unexpectedNull("view_count", "view_count", reader)
                    mask0 = mask0 and 1024.inv()
                }
                11 -> {
                    likeCount = intAdapter.fromJson(reader)
                    if (likeCount == null) throw Util.unexpectedNull("like_count", "like_count", reader)
                    mask0 = mask0 and 2048.inv()
                }
                12 -> {
                    commentCount = intAdapter.fromJson(reader)
                    if (commentCount == null) throw Util.unexpectedNull("comment_count", "comment_count", reader)
                    mask0 = mask0 and 4096.inv()
                }
                13 -> {
                    likedByMe = booleanAdapter.fromJson(reader)
                    if (likedByMe == null) throw Util.unexpectedNull("liked_by_me", "liked_by_me", reader)
                    mask0 = mask0 and 8192.inv()
                }
                14 -> {
                    savedByMe = booleanAdapter.fromJson(reader)
                    if (savedByMe == null) throw Util.unexpectedNull("saved_by_me", "saved_by_me", reader)
                    mask0 = mask0 and 16384.inv()
                }
                15 -> {
                    createdAt = stringAdapter.fromJson(reader)
                    if (createdAt == null) throw Util.unexpectedNull("created_at", "created_at", reader)
                    mask0 = mask0 and 32768.inv()
                }
                16 -> {
                    video = nullablePostVideoDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 65536.inv()
                }
                17 -> {
                    sharedFrom = nullableSharedFromDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 131072.inv()
                }
            }
        }
        reader.endObject()

        // All 18 fields present: use the full constructor
        if (mask0 == -262144) {
            // Clearing bits 0 through 17 of -1 leaves -2^18, which is -262144, and only then is
            // every !! backed by a value read above. If avatar alone is missing, the bit worth 16
            // stays set and the mask is -262128, so the code falls through to the reflective path.
            return PostDto(
                id!!,
                userId!!,
                username!!,
                name!!,
                avatar,
                isVerified!!,
                content!!,
                imageUrl,
                postType!!,
                privacy!!,
                viewCount!!,
                likeCount!!,
                commentCount!!,
                likedByMe!!,
                savedByMe!!,
                createdAt!!,
                video,
                sharedFrom
            )
        }

        // Some fields missing: use the synthetic defaults constructor with the mask
        val localConstructor = constructorRef ?: (PostDto::class.java.getDeclaredConstructor(
            Long::class.javaPrimitiveType,
            Long::class.javaPrimitiveType,
            String::class.java,
            String::class.java,
            String::class.java,
            Boolean::class.javaPrimitiveType,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType,
            String::class.java,
            PostVideoDto::class.java,
            SharedFromDto::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also {
            // Stored only after the lookup succeeds. The parameter list is PostDto's eighteen
            // field types in order, then the Int mask, then Moshi's default-constructor marker
            // type.
            constructorRef = it
        })

        // Arguments follow the name table's order. mask0 tells the constructor which positions to
        // replace with defaults, and the trailing null fills the marker slot.
        return localConstructor.newInstance(
            id, userId, username,
            name, avatar, isVerified,
            content, imageUrl, postType,
            privacy, viewCount, likeCount,
            commentCount, likedByMe, savedByMe,
            createdAt, video, sharedFrom,
            mask0, null
        )
    }

    /**
     * Writes every key in the name table's order, so the output always names all eighteen fields.
     * A null PostDto throws NullPointerException instead of producing JSON null, and callers who
     * want null must wrap the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: PostDto?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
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
        // The nested objects are handed to the PostVideoDto and SharedFromDto adapters taken from
        // the same Moshi instance.
        nullablePostVideoDtoAdapter.toJson(writer, value_.video)
        writer.name("shared_from")
        nullableSharedFromDtoAdapter.toJson(writer, value_.shared_from)
        writer.endObject()
    }
}
