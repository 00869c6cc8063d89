/*
 * Holds a liked flag and a like count, both required, mapped to the keys liked and like_count.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PostLikeResponseDto(
    @param:Json(name = "liked") val liked: Boolean,
    @param:Json(name = "like_count") val like_count: Int
)
