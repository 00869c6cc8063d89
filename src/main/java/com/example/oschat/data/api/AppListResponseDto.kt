/*
 * Holds downloadable apps and their count; absent keys default to an empty list and zero.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppListResponseDto(
  @Json(name = "apps") val apps: List<DownloadAppDto> = emptyList(),
  @Json(name = "count") val count: Int = 0,
)
