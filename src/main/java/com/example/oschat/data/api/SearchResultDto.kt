/*
 * Holds the users matched by a search, with an empty list as the default.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchResultDto(
    @Json(name = "users") val users: List<UserDto> = emptyList()
)
