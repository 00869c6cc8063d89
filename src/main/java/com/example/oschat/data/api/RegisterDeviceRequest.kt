/*
 * Request body registering a device's push token; platform defaults to "fcm" unless the caller
 * passes another value.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegisterDeviceRequest(
    @Json(name = "platform")   val platform: String = "fcm",
    @Json(name = "push_token") val push_token: String,
)
