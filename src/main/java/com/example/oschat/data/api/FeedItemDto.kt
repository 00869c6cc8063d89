/*
 * Holds one feed entry read from JSON: a required type plus optional post, pin expiry and ad, each
 * defaulting to null.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FeedItemDto(
  @Json(name = "type") val type: String,
  @Json(name = "post") val post: PostDto? = null,
  @Json(name = "pin_expires_at") val pin_expires_at: String? = null,
  @Json(name = "ad") val ad: AdDto? = null,
)
