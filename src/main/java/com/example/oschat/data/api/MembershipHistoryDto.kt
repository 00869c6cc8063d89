package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// ── MEMBERSHIP HISTORY ────────────────────────────────
@JsonClass(generateAdapter = true)
data class MembershipHistoryDto(
    @Json(name = "package_slug")   val package_slug: String = "",
    @Json(name = "package_name")   val package_name: String = "",
    @Json(name = "payment_method") val payment_method: String = "dhahab",
    @Json(name = "amount_dhahab")  val amount_dhahab: Double? = null,
    @Json(name = "amount_dollar")  val amount_dollar: Double? = null,
    @Json(name = "note")           val note: String? = null,
    @Json(name = "created_at")     val created_at: String = ""
)
