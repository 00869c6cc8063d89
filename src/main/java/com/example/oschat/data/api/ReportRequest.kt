/*
 * Request body with a type, a numeric id and a reason that are required, plus a description that
 * defaults to empty.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReportRequest(
    @Json(name = "type") val type: String,
    @Json(name = "id") val id: Long,
    @Json(name = "reason") val reason: String,
    @Json(name = "description") val description: String = ""
)
