/*
 * Holds one platform entry of a download listing; every property has a default, so each JSON key
 * may be absent.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DownloadPlatformDto(
    @Json(name = "platform") val platform: String = "",
    @Json(name = "latest_version") val latest_version: String? = null,
    @Json(name = "min_version") val min_version: String? = null,
    @Json(name = "download_url") val download_url: String? = null,
)
