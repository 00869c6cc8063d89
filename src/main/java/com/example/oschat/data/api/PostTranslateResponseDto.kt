package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Bản dịch (+ ngôn ngữ gốc đã nhận diện, nếu có). */
@JsonClass(generateAdapter = true)
data class PostTranslateResponseDto(
  /** Mã ngôn ngữ yêu cầu. */
  @param:Json(name = "lang") val lang: String,
  /** Nội dung đã dịch. */
  @param:Json(name = "translated") val translated: String,
  /** true nếu lấy từ cache. */
  @param:Json(name = "cached") val cached: Boolean = false,
  /** Mã ngôn ngữ nguồn nhận diện; có thể null. */
  @param:Json(name = "detected_lang") val detected_lang: String? = null,
)
