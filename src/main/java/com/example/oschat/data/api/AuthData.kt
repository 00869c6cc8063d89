/*
 * Holds a user object and a token string, both required when parsed from JSON.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AuthData(
  @Json(name = "user")
  val user: UserDto,
  @Json(name = "token")
  val token: String
)
