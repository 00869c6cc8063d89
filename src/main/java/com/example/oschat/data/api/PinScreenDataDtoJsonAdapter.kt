/*
 * Reads and writes PinScreenDataDto as a JSON object with five keys, all of which have defaults.
 * fromJson decodes each known key with its own adapter, two of them built for List element types
 * through Types.newParameterizedType, and clears one mask0 bit for each key it sees. With every
 * key present it builds the object directly; otherwise the bits left set tell a reflective
 * constructor which defaults to apply. toJson always writes all five keys.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class PinScreenDataDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PinScreenDataDto>() {
  /**
   * The index of each name in this list is the branch number matched in fromJson below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("dhahab_balance",
      "has_pin_feature", "vip_free", "durations", "active_pins")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "dhahab_balance")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "has_pin_feature")

  private val nullableVipFreePinDtoAdapter: JsonAdapter<VipFreePinDto?> =
      moshi.adapter(VipFreePinDto::class.java, emptySet(), "vip_free")

  private val listOfPinDurationDtoAdapter: JsonAdapter<List<PinDurationDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PinDurationDto::class.java),
      emptySet(), "durations")

  private val listOfActivePinDtoAdapter: JsonAdapter<List<ActivePinDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ActivePinDto::class.java),
      emptySet(), "active_pins")

  @Volatile
  private var constructorRef: Constructor<PinScreenDataDto>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("PinScreenDataDto").append(')')
  }

  override fun fromJson(reader: JsonReader): PinScreenDataDto {
    var dhahab_balance: Int? = 0
    var has_pin_feature: Boolean? = false
    var vip_free: VipFreePinDto? = null
    var durations: List<PinDurationDto>? = null
    var active_pins: List<ActivePinDto>? = null
    // Bits 0 to 4 track dhahab_balance, has_pin_feature, vip_free, durations and active_pins in
    // that order, and a bit left set means that key was absent.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          dhahab_balance = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dhahab_balance",
              "dhahab_balance", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          has_pin_feature = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("has_pin_feature",
              "has_pin_feature", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // Unlike the other keys, an explicit null is accepted here and still clears bit 2, so
          // the result holds the null as given.
          vip_free = nullableVipFreePinDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // A JSON null for a list fails the read instead of falling back to emptyList; only a
          // missing key gets the default.
          durations = listOfPinDurationDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("durations", "durations", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          active_pins = listOfActivePinDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("active_pins", "active_pins", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 has the low five bits cleared, so every key was present and no defaults are
    // needed.
    if (mask0 == 0xffffffe0.toInt()) {
      // All non-nullable properties were set
      return PinScreenDataDto(
          dhahab_balance = dhahab_balance as Int,
          has_pin_feature = has_pin_feature as Boolean,
          vip_free = vip_free,
          durations = durations as List<PinDurationDto>,
          active_pins = active_pins as List<ActivePinDto>
      )
    }
    // For example, JSON holding only has_pin_feature leaves mask0 at 0xfffffffd, so the
    // constructor sets dhahab_balance to 0, vip_free to null and both lists to emptyList, ignoring
    // the values passed for them.
    val localConstructor: Constructor<PinScreenDataDto> = this.constructorRef ?:
        PinScreenDataDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
        Boolean::class.javaPrimitiveType, VipFreePinDto::class.java, List::class.java,
        List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
    // The mask goes in the slot after active_pins, followed by null for the marker parameter, and
    // the argument order must match the types given to getDeclaredConstructor above.
    return localConstructor.newInstance(
        dhahab_balance,
        has_pin_feature,
        vip_free,
        durations,
        active_pins,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: PinScreenDataDto?) {
    // A null value throws rather than writing a JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("dhahab_balance")
    intAdapter.toJson(writer, value_.dhahab_balance)
    writer.name("has_pin_feature")
    booleanAdapter.toJson(writer, value_.has_pin_feature)
    writer.name("vip_free")
    nullableVipFreePinDtoAdapter.toJson(writer, value_.vip_free)
    writer.name("durations")
    listOfPinDurationDtoAdapter.toJson(writer, value_.durations)
    writer.name("active_pins")
    listOfActivePinDtoAdapter.toJson(writer, value_.active_pins)
    writer.endObject()
  }
}
