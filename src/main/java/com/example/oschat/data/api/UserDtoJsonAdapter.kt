/*
 * Reads and writes a UserDto as a JSON object whose keys use snake_case names. fromJson walks the
 * object once, matching each key against the options table. It stores each value in a local and
 * records in a bit mask which optional keys were present. It then builds UserDto either through
 * its plain constructor or through a cached reflective constructor that applies declared defaults.
 * toJson always writes every property in the same fixed key order, delegating each value to one of
 * the per-type adapters obtained from Moshi at construction.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The Moshi instance is only used in the field initialisers below to look up delegate adapters, so
 * it must already know how to handle EmailPendingDto and ProfileThemeDto.
 */
public class UserDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserDto>() {
  /**
   * The position of each name here is the index selectName returns, and that index must match both
   * the when branch in fromJson and the bit cleared in mask0; reordering or inserting a name
   * without updating all three would misassign values.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "username", "email",
      "first_name", "last_name", "profile_image_path", "avatar", "cover", "about_me", "gender",
      "country", "dhahab_points", "friend_count", "follower_count", "following_count", "post_count",
      "is_own", "friendship_status", "is_following", "is_blocked_by_me", "location", "phone_number",
      "birth_date", "email_verified", "email_pending", "ui_lang", "trans_lang", "profile_theme",
      "created_at")

  /**
   * Uses the primitive long type, so a JSON null for id cannot be returned as a value and is
   * rejected in fromJson with an unexpected-null error.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  /**
   * The final name argument only labels the first property served; this one adapter is reused for
   * every nullable String property below, and the same sharing holds for the Int and Boolean
   * adapters.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "username")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "email")

  /**
   * Boxed Integer rather than primitive int, so a JSON null is kept as a Kotlin null instead of
   * failing.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "dhahab_points")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "is_own")

  private val nullableEmailPendingDtoAdapter: JsonAdapter<EmailPendingDto?> =
      moshi.adapter(EmailPendingDto::class.java, emptySet(), "email_pending")

  private val nullableProfileThemeDtoAdapter: JsonAdapter<ProfileThemeDto?> =
      moshi.adapter(ProfileThemeDto::class.java, emptySet(), "profile_theme")

  /**
   * The capacity 29 is the exact length of "GeneratedJsonAdapter(UserDto)": 21 characters for the
   * prefix and parenthesis, 7 for the class name and 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("UserDto").append(')') }

  /**
   * Caches the reflective constructor after the first lookup. Two threads may both perform the
   * lookup; each uses its own local result, so only a repeated lookup is lost.
   */
  @Volatile
  private var constructorRef: Constructor<UserDto>? = null

  /**
   * Fails with a missing-property error when id or username is absent, and with an unexpected-null
   * error when either is present as JSON null. Any other key may be absent, null or unknown.
   */
  public override fun fromJson(reader: JsonReader): UserDto {
    // A null local means either "key not seen" or "key seen with JSON null"; mask0, not the local,
    // tells these apart for the optional properties.
    var id: Long? = null
    var username: String? = null
    var email: String? = null
    var first_name: String? = null
    var last_name: String? = null
    var profile_image_path: String? = null
    var avatar: String? = null
    var cover: String? = null
    var about_me: String? = null
    var gender: String? = null
    var country: String? = null
    var dhahab_points: Int? = null
    var friend_count: Int? = null
    var follower_count: Int? = null
    var following_count: Int? = null
    var post_count: Int? = null
    var is_own: Boolean? = null
    var friendship_status: Int? = null
    var is_following: Boolean? = null
    var is_blocked_by_me: Boolean? = null
    var location: String? = null
    var phone_number: String? = null
    var birth_date: String? = null
    var email_verified: Boolean? = null
    var email_pending: EmailPendingDto? = null
    var ui_lang: String? = null
    var trans_lang: String? = null
    var profile_theme: ProfileThemeDto? = null
    var created_at: String? = null
    // Starts with all 32 bits set; each optional key found clears its own bit, whose position
    // equals its index in options, so a set bit means "not present, use the default".
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Bit 0 is never cleared for id (nor bit 1 for username), since required properties are
        // never defaulted.
        0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
            "username", reader)
        2 -> {
          email = nullableStringAdapter.fromJson(reader)
          // 0xfffffffb has only bit 2 clear, matching index 2 for email. A present "email": null
          // still clears the bit, so null is passed rather than the constructor default.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          first_name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          last_name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          profile_image_path = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          avatar = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          cover = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          about_me = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          gender = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          country = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          dhahab_points = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          friend_count = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          follower_count = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          following_count = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          post_count = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          is_own = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          friendship_status = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          is_following = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        19 -> {
          is_blocked_by_me = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfff7ffff.toInt()
        }
        20 -> {
          location = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffefffff.toInt()
        }
        21 -> {
          phone_number = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffdfffff.toInt()
        }
        22 -> {
          birth_date = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffbfffff.toInt()
        }
        23 -> {
          email_verified = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xff7fffff.toInt()
        }
        24 -> {
          email_pending = nullableEmailPendingDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfeffffff.toInt()
        }
        25 -> {
          ui_lang = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfdffffff.toInt()
        }
        26 -> {
          trans_lang = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfbffffff.toInt()
        }
        27 -> {
          profile_theme = nullableProfileThemeDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xf7ffffff.toInt()
        }
        28 -> {
          created_at = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xefffffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its whole value, including nested objects or arrays, are consumed so
          // the reader stays positioned at the next key.
          reader.skipValue()
        }
      }
    }
    // Must run after the loop so the reader is left past the closing brace for any caller reading
    // further tokens.
    reader.endObject()
    // 0xe0000003 is the mask with bits 2 to 28 clear and bits 0, 1 and 29 to 31 still set, so
    // equality holds only when all 27 optional keys were present and the plain constructor can be
    // called. For example, if only "cover" is missing, bit 7 remains set, giving 0xe0000083, and
    // the else branch runs.
    if (mask0 == 0xe0000003.toInt()) {
      return UserDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        username = username ?: throw Util.missingProperty("username", "username", reader),
        email = email,
        first_name = first_name,
        last_name = last_name,
        profile_image_path = profile_image_path,
        avatar = avatar,
        cover = cover,
        about_me = about_me,
        gender = gender,
        country = country,
        dhahab_points = dhahab_points,
        friend_count = friend_count,
        follower_count = follower_count,
        following_count = following_count,
        post_count = post_count,
        is_own = is_own,
        friendship_status = friendship_status,
        is_following = is_following,
        is_blocked_by_me = is_blocked_by_me,
        location = location,
        phone_number = phone_number,
        birth_date = birth_date,
        email_verified = email_verified,
        email_pending = email_pending,
        ui_lang = ui_lang,
        trans_lang = trans_lang,
        profile_theme = profile_theme,
        created_at = created_at
      )
    } else {
      // Looks up the constructor whose parameters are the 29 properties followed by an int mask
      // and a DefaultConstructorMarker. This is the Kotlin form that substitutes each parameter's
      // declared default wherever the matching mask bit is set; the parameter list must stay in
      // the same order and types as UserDto's primary constructor.
      val localConstructor: Constructor<UserDto> = this.constructorRef ?:
          UserDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
          Int::class.javaObjectType, Boolean::class.javaObjectType, Int::class.javaObjectType,
          Boolean::class.javaObjectType, Boolean::class.javaObjectType, String::class.java,
          String::class.java, String::class.java, Boolean::class.javaObjectType,
          EmailPendingDto::class.java, String::class.java, String::class.java,
          ProfileThemeDto::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The required-property checks are repeated here because this path bypasses the plain
      // constructor call. The trailing null fills the marker slot, which only distinguishes this
      // constructor's signature.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          username ?: throw Util.missingProperty("username", "username", reader),
          email,
          first_name,
          last_name,
          profile_image_path,
          avatar,
          cover,
          about_me,
          gender,
          country,
          dhahab_points,
          friend_count,
          follower_count,
          following_count,
          post_count,
          is_own,
          friendship_status,
          is_following,
          is_blocked_by_me,
          location,
          phone_number,
          birth_date,
          email_verified,
          email_pending,
          ui_lang,
          trans_lang,
          profile_theme,
          created_at,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Writes every property, including null ones, which are handed to the writer as null values;
   * whether their names appear in the output depends on the writer's own null-serialisation
   * setting.
   */
  public override fun toJson(writer: JsonWriter, value_: UserDto?) {
    // Rejects a null UserDto outright; callers that need to write null must wrap this adapter with
    // nullSafe so null is handled before reaching here.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // The key order below follows the options table, so a written object read back by fromJson
    // hits every branch and, with all keys present, takes the plain-constructor path.
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("username")
    stringAdapter.toJson(writer, value_.username)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("first_name")
    nullableStringAdapter.toJson(writer, value_.first_name)
    writer.name("last_name")
    nullableStringAdapter.toJson(writer, value_.last_name)
    writer.name("profile_image_path")
    nullableStringAdapter.toJson(writer, value_.profile_image_path)
    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value_.avatar)
    writer.name("cover")
    nullableStringAdapter.toJson(writer, value_.cover)
    writer.name("about_me")
    nullableStringAdapter.toJson(writer, value_.about_me)
    writer.name("gender")
    nullableStringAdapter.toJson(writer, value_.gender)
    writer.name("country")
    nullableStringAdapter.toJson(writer, value_.country)
    writer.name("dhahab_points")
    nullableIntAdapter.toJson(writer, value_.dhahab_points)
    writer.name("friend_count")
    nullableIntAdapter.toJson(writer, value_.friend_count)
    writer.name("follower_count")
    nullableIntAdapter.toJson(writer, value_.follower_count)
    writer.name("following_count")
    nullableIntAdapter.toJson(writer, value_.following_count)
    writer.name("post_count")
    nullableIntAdapter.toJson(writer, value_.post_count)
    writer.name("is_own")
    nullableBooleanAdapter.toJson(writer, value_.is_own)
    writer.name("friendship_status")
    nullableIntAdapter.toJson(writer, value_.friendship_status)
    writer.name("is_following")
    nullableBooleanAdapter.toJson(writer, value_.is_following)
    writer.name("is_blocked_by_me")
    nullableBooleanAdapter.toJson(writer, value_.is_blocked_by_me)
    writer.name("location")
    nullableStringAdapter.toJson(writer, value_.location)
    writer.name("phone_number")
    nullableStringAdapter.toJson(writer, value_.phone_number)
    writer.name("birth_date")
    nullableStringAdapter.toJson(writer, value_.birth_date)
    writer.name("email_verified")
    nullableBooleanAdapter.toJson(writer, value_.email_verified)
    writer.name("email_pending")
    nullableEmailPendingDtoAdapter.toJson(writer, value_.email_pending)
    writer.name("ui_lang")
    nullableStringAdapter.toJson(writer, value_.ui_lang)
    writer.name("trans_lang")
    nullableStringAdapter.toJson(writer, value_.trans_lang)
    writer.name("profile_theme")
    nullableProfileThemeDtoAdapter.toJson(writer, value_.profile_theme)
    writer.name("created_at")
    nullableStringAdapter.toJson(writer, value_.created_at)
    // Closes the object opened above; beginObject and endObject must stay paired or the writer is
    // left in an invalid nesting state.
    writer.endObject()
  }
}
