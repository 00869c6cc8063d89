/*
 * Request body carrying the code that confirms an e-mail address; code is required.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConfirmEmailRequest(
    @Json(name = "code") val code: String,
)
