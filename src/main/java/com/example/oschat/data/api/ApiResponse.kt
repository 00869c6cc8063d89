/*
 * The envelope every server reply comes in: a success flag, the typed payload, paging meta and an
 * error with its message. Only success is required; data, meta and error default to null when
 * their keys are absent.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiResponse<T>(
    @Json(name = "success") val success: Boolean,
    @Json(name = "data") val data: T? = null,
    @Json(name = "meta") val meta: MetaDto? = null,
    @Json(name = "error") val error: ApiErrorDto? = null,
)
