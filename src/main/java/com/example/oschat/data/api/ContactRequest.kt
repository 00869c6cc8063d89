/*
 * Contact form body with name, email, subject and message, all required non-null strings,
 * serialized through its generated Moshi adapter.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContactRequest(
    @Json(name = "name") val name: String,
    @Json(name = "email") val email: String,
    @Json(name = "subject") val subject: String,
    @Json(name = "message") val message: String
)
