/*
 * Holds the pin screen payload read from JSON; every property has a default, so an absent key
 * keeps its default, and only vip_free may be null.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class PinScreenDataDto(
  @Json(name = "dhahab_balance")
  public val dhahab_balance: Int = 0,
  @Json(name = "has_pin_feature")
  public val has_pin_feature: Boolean = false,
  @Json(name = "vip_free")
  public val vip_free: VipFreePinDto? = null,
  @Json(name = "durations")
  public val durations: List<PinDurationDto> = emptyList(),
  @Json(name = "active_pins")
  public val active_pins: List<ActivePinDto> = emptyList(),
)
