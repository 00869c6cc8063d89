/*
 * Reply to an email-related action; every field is nullable with a null default, so any subset of
 * these keys parses.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EmailActionResponseDto(
    @Json(name = "message") val message: String? = null,
    @Json(name = "purpose") val purpose: String? = null,
    @Json(name = "cancelled") val cancelled: Boolean? = null,
    @Json(name = "email_state") val email_state: EmailStateDto? = null,
)
