/*
 * Request body carrying the new text for an edited message.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EditMessageRequest(
    @Json(name = "body") val body: String,
)
