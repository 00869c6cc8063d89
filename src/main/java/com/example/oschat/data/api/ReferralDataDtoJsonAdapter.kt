/*
 * Converts ReferralDataDto to and from a JSON object with seven keys. fromJson reads keys in any
 * order, clears one mask bit per key it sees and skips unknown keys. If every key appeared it
 * calls the constructor directly; otherwise it calls the data class's defaults constructor so that
 * absent keys get their declared defaults. toJson writes all seven keys in a fixed order, and the
 * reflected constructor is cached in constructorRef.
 */
package com.example.oschat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReferralDataDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ReferralDataDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("enabled", "disabled_reason",
      "referral_link", "username", "stats", "bonuses", "recent_referees")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "enabled")

  /**
   * Unlike stringAdapter below, its result is used without a null check, so disabled_reason may
   * come back null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "disabled_reason")

  /**
   * Shared by referral_link and username, both of which reject a JSON null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "referral_link")

  private val nullableReferralStatsDtoAdapter: JsonAdapter<ReferralStatsDto?> =
      moshi.adapter(ReferralStatsDto::class.java, emptySet(), "stats")

  private val nullableReferralBonusesDtoAdapter: JsonAdapter<ReferralBonusesDto?> =
      moshi.adapter(ReferralBonusesDto::class.java, emptySet(), "bonuses")

  private val listOfRefereeDtoAdapter: JsonAdapter<List<RefereeDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, RefereeDto::class.java),
      emptySet(), "recent_referees")

  @Volatile
  private var constructorRef: Constructor<ReferralDataDto>? = null

  override fun fromJson(reader: JsonReader): ReferralDataDto {
    // Placeholder only: when "enabled" is absent its bit stays set, and the defaults constructor
    // yields true, not this false.
    var enabled: Boolean? = false
    var disabled_reason: String? = null
    var referral_link: String? = null
    var username: String? = null
    var stats: ReferralStatsDto? = null
    var bonuses: ReferralBonusesDto? = null
    var recent_referees: List<RefereeDto>? = null
    // Bits 0 through 6 follow the option indexes; 0xffffff80 means all seven low bits were
    // cleared, that is, every key was present.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          enabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enabled", "enabled",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // An explicit JSON null is accepted and still clears the bit, so the value stays null.
          disabled_reason = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          referral_link = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("referral_link",
              "referral_link", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
              "username", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          stats = nullableReferralStatsDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          bonuses = nullableReferralBonusesDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          // recent_referees must be a non-null array; a JSON null throws instead of giving the
          // empty default.
          recent_referees = listOfRefereeDtoAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("recent_referees", "recent_referees", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: JSON with only referral_link and username leaves mask 0xfffffff3, so the reflective
    // path gives enabled true, stats and bonuses null, and an empty recent_referees.
    return if (mask0 == 0xffffff80.toInt()) {
      // All parameters default values are present: invoke the constructor directly.
      ReferralDataDto(
        enabled = enabled!!,
        disabled_reason = disabled_reason,
        referral_link = referral_link!!,
        username = username!!,
        stats = stats,
        bonuses = bonuses,
        recent_referees = recent_referees!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      val localConstructor: Constructor<ReferralDataDto> = this.constructorRef ?:
          ReferralDataDto::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType, String::class.java,
          String::class.java, String::class.java, ReferralStatsDto::class.java,
          ReferralBonusesDto::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The parameter types listed above must match the data class's seven properties in order,
      // followed by the Int mask and the marker, and the newInstance arguments follow the same
      // order.
      localConstructor.newInstance(
        enabled,
        disabled_reason,
        referral_link,
        username,
        stats,
        bonuses,
        recent_referees,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ReferralDataDto?) {
    // A null value throws; callers writing nullable values need the nullSafe wrapper the message
    // names.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("enabled")
    booleanAdapter.toJson(writer, value.enabled)
    writer.name("disabled_reason")
    nullableStringAdapter.toJson(writer, value.disabled_reason)
    writer.name("referral_link")
    stringAdapter.toJson(writer, value.referral_link)
    writer.name("username")
    stringAdapter.toJson(writer, value.username)
    writer.name("stats")
    nullableReferralStatsDtoAdapter.toJson(writer, value.stats)
    writer.name("bonuses")
    nullableReferralBonusesDtoAdapter.toJson(writer, value.bonuses)
    writer.name("recent_referees")
    listOfRefereeDtoAdapter.toJson(writer, value.recent_referees)
    writer.endObject()
  }

  /**
   * Capacity 37 is the exact length of "GeneratedJsonAdapter(ReferralDataDto)".
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ReferralDataDto").append(')')
    }
}
