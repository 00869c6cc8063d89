/*
 * Reads and writes PurchaseMembershipResponseDto as a JSON object with seven optional keys.
 * fromJson fills local variables and clears one bit of mask0 for each key it sees. If every key
 * appeared, it calls the constructor directly. Otherwise it goes through the Kotlin
 * default-arguments constructor, so each absent key takes its declared default. That reflective
 * constructor is looked up once and cached in constructorRef, and toJson writes all seven names in
 * a fixed order.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class PurchaseMembershipResponseDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PurchaseMembershipResponseDto>() {
  /**
   * The option indexes 0 to 6 follow this order, and each index matches bit 1 shl index in mask0.
   * The names here, the when branches and the mask bits must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("package_name", "package_slug",
      "expires_at", "dhahab_balance", "queued", "running_plan", "starts_at")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "package_name")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "dhahab_balance")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "queued")

  /**
   * Volatile makes a constructor cached by one thread visible to other threads. If two threads
   * race here, the worst outcome is that both do the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<PurchaseMembershipResponseDto>? = null

  public override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("PurchaseMembershipResponseDto").append(')') }

  public override fun fromJson(reader: JsonReader): PurchaseMembershipResponseDto {
    var package_name: String? = null
    var package_slug: String? = null
    var expires_at: String? = null
    var dhahab_balance: Int? = null
    var queued: Boolean? = null
    var running_plan: String? = null
    var starts_at: String? = null
    // mask0 starts with every bit set. A bit that is still set at the end tells the default
    // constructor to use that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A key that is present with a JSON null still clears its bit. The field then gets null
          // passed explicitly rather than its default, which is also null here.
          package_name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          package_slug = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          expires_at = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          dhahab_balance = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          queued = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          running_plan = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          starts_at = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All seven fields present: no defaults needed.
    if (mask0 == -128) {
      return PurchaseMembershipResponseDto(
        package_name = package_name,
        package_slug = package_slug,
        expires_at = expires_at,
        dhahab_balance = dhahab_balance,
        queued = queued,
        running_plan = running_plan,
        starts_at = starts_at,
      )
    }
    // The parameter list is the seven field types, then the int mask, then the marker type. This
    // matches the synthetic constructor that Kotlin generates for default arguments.
    val localConstructor: Constructor<PurchaseMembershipResponseDto> = this.constructorRef ?:
        PurchaseMembershipResponseDto::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, String::class.java, Int::class.javaObjectType, Boolean::class.javaObjectType,
        String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Example: a body with only package_slug and queued leaves mask0 = -1 and not 0x12 = -19, so
    // the other five parameters take their defaults. The trailing null fills the marker slot.
    return localConstructor.newInstance(
        package_name,
        package_slug,
        expires_at,
        dhahab_balance,
        queued,
        running_plan,
        starts_at,
        mask0,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: PurchaseMembershipResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("package_name")
    nullableStringAdapter.toJson(writer, value_.package_name)
    writer.name("package_slug")
    nullableStringAdapter.toJson(writer, value_.package_slug)
    writer.name("expires_at")
    nullableStringAdapter.toJson(writer, value_.expires_at)
    writer.name("dhahab_balance")
    // When a field is null, the writer's serializeNulls setting decides whether the key is written
    // with a null value or dropped.
    nullableIntAdapter.toJson(writer, value_.dhahab_balance)
    writer.name("queued")
    nullableBooleanAdapter.toJson(writer, value_.queued)
    writer.name("running_plan")
    nullableStringAdapter.toJson(writer, value_.running_plan)
    writer.name("starts_at")
    nullableStringAdapter.toJson(writer, value_.starts_at)
    writer.endObject()
  }
}
