package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Signed-in session row; [kind] defaults to `"app"` and [label] to an empty string.
 */
@JsonClass(generateAdapter = true)
data class DeviceSessionDto(
    @Json(name = "id") val id: Long = 0,
    @Json(name = "kind") val kind: String = "app",
    @Json(name = "label") val label: String = "",
    @Json(name = "device_type") val device_type: String? = null,
    @Json(name = "is_current") val is_current: Boolean = false,
    @Json(name = "signed_in_at") val signed_in_at: String? = null,
    @Json(name = "last_used_at") val last_used_at: String? = null,
)
