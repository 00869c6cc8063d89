/*
 * Request body changing the interface and translation languages; a null code is left unchanged.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateLanguageRequest(
    @Json(name = "ui_lang") val ui_lang: String? = null,
    @Json(name = "trans_lang") val trans_lang: String? = null,
)
