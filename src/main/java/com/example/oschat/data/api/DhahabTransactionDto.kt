/*
 * Holds one transaction record decoded by Moshi; every property has a default, so a missing key
 * yields zero, an empty string or, for description, null.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DhahabTransactionDto(
    @Json(name = "points")       val points: Int  = 0,
    @Json(name = "amount")       val amount: Int  = 0,
    @Json(name = "action_type")  val action_type: String = "",
    @Json(name = "label")        val label: String = "",
    @Json(name = "description")  val description: String? = null,
    @Json(name = "created_at")   val created_at: String = "",
) {
}
