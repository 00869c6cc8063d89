/*
 * Holds the app status response: maintenance state and message, plus version and update details,
 * with each JSON key matching its property name. Every field is optional. Strings default to null
 * and the three flags default to false, so an empty object is valid input.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppStatusDto(
  @Json(name = "app") val app: String? = null,
  @Json(name = "maintenance") val maintenance: Boolean = false,
  @Json(name = "maintenance_message") val maintenance_message: String? = null,
  @Json(name = "platform") val platform: String? = null,
  @Json(name = "current_version") val current_version: String? = null,
  @Json(name = "min_version") val min_version: String? = null,
  @Json(name = "latest_version") val latest_version: String? = null,
  @Json(name = "update_available") val update_available: Boolean = false,
  @Json(name = "update_required") val update_required: Boolean = false,
  @Json(name = "update_url") val update_url: String? = null,
  @Json(name = "download_page") val download_page: String? = null,
)
