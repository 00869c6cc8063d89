/*
 * Holds a profile theme's bg and text strings, both defaulting to empty.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProfileThemeDto(
    @Json(name = "bg") val bg: String = "",
    @Json(name = "text") val text: String = "",
)
