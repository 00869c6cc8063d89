package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Video đính kèm. */
@JsonClass(generateAdapter = true)
data class PostVideoDto(
  @param:Json(name = "source") val source: String? = null,
  @param:Json(name = "youtube_id") val youtube_id: String? = null,
  @param:Json(name = "source_url") val source_url: String? = null,
  @param:Json(name = "embed_id") val embed_id: String? = null,
  @param:Json(name = "thumbnail_url") val thumbnail_url: String? = null,
  @param:Json(name = "title") val title: String? = null,
)
