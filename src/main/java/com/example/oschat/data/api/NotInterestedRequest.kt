/*
 * JSON body holding a single optional mode string, null by default.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotInterestedRequest(
    @Json(name = "mode") val mode: String? = null,
)
