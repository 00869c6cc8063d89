/*
 * Carries a single action string for a post, sent under the key action.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SavePostRequest(
    @Json(name = "action") val action: String
)
