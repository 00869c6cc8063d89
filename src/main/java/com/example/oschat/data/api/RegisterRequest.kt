/*
 * Carries sign-up details that a generated Moshi adapter writes under the snake_case JSON names
 * given in each annotation.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Username, email, password and first name must always be supplied; the remaining profile,
 * referral and device fields stay null unless set, while device_type falls back to "android".
 */
@JsonClass(generateAdapter = true)
data class RegisterRequest(
    @Json(name = "username")      val username: String,
    @Json(name = "email")         val email: String,
    @Json(name = "password")      val password: String,
    @Json(name = "first_name")    val first_name: String,
    @Json(name = "last_name")     val last_name: String? = null,
    @Json(name = "gender")        val gender: String? = null,
    @Json(name = "country")       val country: String? = null,
    @Json(name = "birth_date")    val birth_date: String? = null,
    @Json(name = "ref_code")      val ref_code: String? = null,
    @Json(name = "device_type")   val device_type: String = "android",
    @Json(name = "device_id")     val device_id: String? = null,
    @Json(name = "device_label")  val device_label: String? = null,
)
