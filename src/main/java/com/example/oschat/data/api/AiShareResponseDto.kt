/*
 * Carries the reply to a share request: whether the chat is shared, plus an optional token and
 * path.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AiShareResponseDto(
    @Json(name = "shared") val shared: Boolean = true,
    @Json(name = "share_token") val share_token: String? = null,
    @Json(name = "share_path") val share_path: String? = null,
)
