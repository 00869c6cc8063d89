package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Shares a post, with an optional caption. */
@JsonClass(generateAdapter = true)
data class SharePostRequest(
    @Json(name = "caption") val caption: String? = null,
)
