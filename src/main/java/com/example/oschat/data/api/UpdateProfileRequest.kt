/*
 * Describes a profile-update request body in which every field is an optional string defaulting to
 * null, each bound to a snake_case JSON key that its adapter reads and writes.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Null defaults let a caller set only the fields it changes and leave the rest null.
 */
@JsonClass(generateAdapter = true)
data class UpdateProfileRequest(
    @Json(name = "email") val email: String? = null,
    @Json(name = "first_name") val first_name: String? = null,
    @Json(name = "last_name") val last_name: String? = null,
    @Json(name = "about_me") val about_me: String? = null,
    @Json(name = "location") val location: String? = null,
    @Json(name = "phone_number") val phone_number: String? = null,
    @Json(name = "gender") val gender: String? = null,
    @Json(name = "country") val country: String? = null,
    @Json(name = "birth_date") val birth_date: String? = null,
    @Json(name = "current_password") val current_password: String? = null,
    @Json(name = "new_password") val new_password: String? = null
)
