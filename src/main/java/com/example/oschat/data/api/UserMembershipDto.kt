/*
 * The signed-in user's membership: whether one is active and the slug of its package. A missing
 * active flag reads as false and a missing slug as null.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserMembershipDto(
    @Json(name = "active") val active: Boolean = false,
    @Json(name = "package_slug") val package_slug: String? = null,
)
