/*
 * Holds the tracked flag from a JSON reply, which defaults to true when the key is absent.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StoryViewTrackedDto(
    @Json(name = "tracked") val tracked: Boolean = true
)
