/*
 * JSON form of language settings: interface and translation language codes, a translation switch
 * and the offered languages, each defaulted when absent.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LanguageSettingsDto(
    @Json(name = "ui_lang") val ui_lang: String = "en",
    @Json(name = "trans_lang") val trans_lang: String = "bn",
    @Json(name = "translation_enabled") val translation_enabled: Boolean = true,
    @Json(name = "available_languages") val available_languages: List<AvailableLanguageDto> = emptyList(),
)
