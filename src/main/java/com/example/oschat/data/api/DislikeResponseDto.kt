/*
 * Holds a dislike result; post_id and disliked must appear in the JSON, while dislikes_count
 * defaults to zero.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DislikeResponseDto(
    @Json(name = "post_id")        val post_id: Long,
    @Json(name = "disliked")       val disliked: Boolean,
    @Json(name = "dislikes_count") val dislikes_count: Int = 0,
) {
}
