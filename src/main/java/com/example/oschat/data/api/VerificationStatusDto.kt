/*
 * Describes verification state returned by the API. Missing names default to not verified, may
 * apply, zero cooldown days and no latest request.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VerificationStatusDto(
    @Json(name = "is_verified") val is_verified: Boolean = false,
    @Json(name = "can_apply") val can_apply: Boolean = true,
    @Json(name = "cooldown_left_days") val cooldown_left_days: Int = 0,
    @Json(name = "latest_request") val latest_request: VerificationRequestDto? = null,
)
