/*
 * Wraps an optional profile theme under the "profile_theme" key; it is null when absent.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProfileThemeResponseDto(
    @Json(name = "profile_theme") val profile_theme: ProfileThemeDto? = null,
)
