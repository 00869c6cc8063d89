/*
 * Holds the slug of the membership to purchase, and it has no default.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PurchaseMembershipRequest(
    @Json(name = "slug") val slug: String,
)
