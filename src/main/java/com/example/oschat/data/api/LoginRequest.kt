/*
 * Login data serialized as JSON: username and password are required, device_type defaults to
 * android, and both device fields may be null.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginRequest(
  @Json(name = "username") val username: String,
  @Json(name = "password") val password: String,
  @Json(name = "device_type") val device_type: String = "android",
  @Json(name = "device_id") val device_id: String? = null,
  @Json(name = "device_label") val device_label: String? = null,
)
