/*
 * Request body pinning a post for one of the durations PinScreenDataDto offers, named by its id.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PinPostRequest(
    @Json(name = "duration_id") val duration_id: Int,
)
