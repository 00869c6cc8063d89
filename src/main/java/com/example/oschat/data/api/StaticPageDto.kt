/*
 * Holds a static page's slug, optional site name and content; absent keys fall back to an empty
 * slug and nulls.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StaticPageDto(
    @Json(name = "slug") val slug: String = "",
    @Json(name = "site_name") val site_name: String? = null,
    @Json(name = "content") val content: String? = null,
)
