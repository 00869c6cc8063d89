/*
 * Holds referral bonus amounts and a day requirement parsed from JSON; absent keys default to 0,
 * and require_days to 7.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReferralBonusesDto(
    @Json(name = "initial")
    val initial: Int = 0,

    @Json(name = "full")
    val full: Int = 0,

    @Json(name = "referee")
    val referee: Int = 0,

    @Json(name = "require_days")
    val require_days: Int = 7
)
