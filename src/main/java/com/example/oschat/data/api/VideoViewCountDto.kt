/*
 * Holds a view count and a counted flag, defaulting to 0 and false when absent.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VideoViewCountDto(
    @Json(name = "view_count") val view_count: Int = 0,
    @Json(name = "counted") val counted: Boolean = false,
)
