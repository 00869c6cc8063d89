/*
 * Holds a points balance sent under any of four keys, each zero when absent.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// ── Dhahab (Points) ────────────────────────────────────────
@JsonClass(generateAdapter = true)
data class DhahabBalanceDto(
    @Json(name = "balance")         val balance: Int = 0,
    @Json(name = "dhahab_balance")  val dhahab_balance: Int = 0,
    @Json(name = "dhahab_points")   val dhahab_points: Int = 0,
    @Json(name = "points")          val points: Int = 0
) {
    // This is a helper to get the actual number regardless of which key it hit
    fun getTotalBalance(): Int {
        // The first positive value wins in this order. For example, balance 0 and dhahab_points 40
        // gives 40; if none is positive, points is returned unchanged.
        return if (balance > 0) balance 
               else if (dhahab_balance > 0) dhahab_balance
               else if (dhahab_points > 0) dhahab_points
               else points
    }
}
