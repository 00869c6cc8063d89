/*
 * Request body with a new email address and the current password, read and written by its
 * generated Moshi adapter.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChangeEmailRequest(
    @Json(name = "new_email") val new_email: String,
    @Json(name = "current_password") val current_password: String
)
