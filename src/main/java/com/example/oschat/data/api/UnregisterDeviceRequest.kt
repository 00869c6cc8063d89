/*
 * Request body removing a device's push token, the counterpart of RegisterDeviceRequest.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UnregisterDeviceRequest(
    @Json(name = "push_token") val push_token: String,
)
