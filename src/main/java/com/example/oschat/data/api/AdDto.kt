/*
 * Holds one ad decoded from JSON; every field has a default, so an empty object yields id 0, empty
 * title and content, and ad_type native.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdDto(
    @Json(name = "id") val id: Long = 0L,
    @Json(name = "title") val title: String = "",
    @Json(name = "content") val content: String = "",
    @Json(name = "image_url") val image_url: String? = null,
    @Json(name = "ad_type") val ad_type: String = "native",
    @Json(name = "cta_link") val cta_link: String? = null,
    @Json(name = "click_url") val click_url: String? = null,
)
