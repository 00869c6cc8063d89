/*
 * JSON body of a story deletion reply, where "deleted" defaults to true when absent.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class StoryDeleteResponseDto(
  @Json(name = "deleted")
  val deleted: Boolean = true
)
