/*
 * Carries a logged_out flag and two signed-out counts, defaulting to true and 0 when their keys
 * are absent.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LogoutOthersResponseDto(
    @Json(name = "logged_out") val logged_out: Boolean = true,
    @Json(name = "app_devices_signed_out") val app_devices_signed_out: Int = 0,
    @Json(name = "web_sessions_signed_out") val web_sessions_signed_out: Int = 0
)
