/*
 * Language entry with a code and a name, each taking its declared default when absent from JSON.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AvailableLanguageDto(
  @Json(name = "code")
  val code: String = "",
  @Json(name = "name")
  val name: String = ""
)
