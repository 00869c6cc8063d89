/*
 * Describes a user's referral state as received in JSON: whether it is enabled and why not, the
 * link and username, optional stats and bonuses, and recent referees, with absent keys taking the
 * defaults shown.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReferralDataDto(
    @Json(name = "enabled")
    val enabled: Boolean = true,

    @Json(name = "disabled_reason")
    val disabled_reason: String? = null,

    @Json(name = "referral_link")
    val referral_link: String = "",

    @Json(name = "username")
    val username: String = "",

    @Json(name = "stats")
    val stats: ReferralStatsDto? = null,

    @Json(name = "bonuses")
    val bonuses: ReferralBonusesDto? = null,

    @Json(name = "recent_referees")
    val recent_referees: List<RefereeDto> = emptyList()
)
