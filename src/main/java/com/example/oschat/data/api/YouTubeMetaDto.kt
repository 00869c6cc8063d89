/*
 * Holds a video's id, title and thumbnail URL, each optional and null by default.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class YouTubeMetaDto(
    @Json(name = "youtube_id") val youtube_id: String? = null,
    @Json(name = "title") val title: String? = null,
    @Json(name = "thumbnail_url") val thumbnail_url: String? = null,
)
