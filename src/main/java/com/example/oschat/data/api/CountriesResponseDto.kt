/*
 * Response holding a list of country strings and a count, both defaulting when absent.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CountriesResponseDto(
    @Json(name = "countries") val countries: List<String> = emptyList(),
    @Json(name = "count") val count: Int = 0
)
