package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Response of a membership purchase.
 * Every field is nullable and defaults to null, so a missing field never
 * fails parsing.
 */
@JsonClass(generateAdapter = true)
data class PurchaseMembershipResponseDto(
    @Json(name = "package_name")    val package_name: String? = null,
    @Json(name = "package_slug")    val package_slug: String? = null,
    @Json(name = "expires_at")      val expires_at: String? = null,
    @Json(name = "dhahab_balance")  val dhahab_balance: Int? = null,
    @Json(name = "queued")          val queued: Boolean? = null,
    @Json(name = "running_plan")    val running_plan: String? = null,
    @Json(name = "starts_at")       val starts_at: String? = null,
)
