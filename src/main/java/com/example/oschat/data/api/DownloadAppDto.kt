/*
 * Describes a downloadable app and its platforms as decoded by Moshi; every property has a
 * default, so a payload missing any key still yields empty or null values.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DownloadAppDto(
    @Json(name = "slug")         val slug: String = "",
    @Json(name = "name")         val name: String = "",
    @Json(name = "tagline")      val tagline: String? = null,
    @Json(name = "download_page") val download_page: String? = null,
    @Json(name = "platforms")    val platforms: List<DownloadPlatformDto> = emptyList(),
) { }
