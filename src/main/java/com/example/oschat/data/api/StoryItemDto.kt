/*
 * Holds one story item as JSON carries it, and each @Json name fixes the key for its property.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only id is required, and every other key missing from the payload takes the default shown here.
 */
@JsonClass(generateAdapter = true)
data class StoryItemDto(
    @Json(name = "id") val id: Long,
    @Json(name = "type") val type: String = "image",
    @Json(name = "image_url") val image_url: String? = null,
    @Json(name = "bg_gradient") val bg_gradient: String? = null,
    @Json(name = "text_content") val text_content: String? = null,
    @Json(name = "seen") val seen: Boolean = false,
    @Json(name = "view_count") val view_count: Int? = null,
    @Json(name = "created_at") val created_at: String = "",
    @Json(name = "expires_at") val expires_at: String? = null
)
