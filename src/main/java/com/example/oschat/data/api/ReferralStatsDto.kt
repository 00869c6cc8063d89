/*
 * Holds referral counts and total earnings parsed by a Moshi-generated adapter; any missing field
 * reads as zero.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReferralStatsDto(
    @Json(name = "total_referred") val total_referred: Int = 0,
    @Json(name = "completed")      val completed: Int = 0,
    @Json(name = "total_earned")   val total_earned: Int = 0,
)
