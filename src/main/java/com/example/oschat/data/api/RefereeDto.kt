/*
 * Holds one referee entry. If username or created_at is absent it defaults to an empty string, and
 * if status is absent it defaults to null.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RefereeDto(
    @Json(name = "username")   val username: String = "",
    @Json(name = "created_at") val created_at: String = "",
    @Json(name = "status")     val status: String? = null,
)
