/*
 * Merges two alternative key spellings for verification and pending data into single accessors.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Snapshot of the user's email-verification state.
 */
@JsonClass(generateAdapter = true)
data class EmailStateDto(
    @Json(name = "email") val email: String? = null,
    @Json(name = "verified") val verified: Boolean? = null,
    @Json(name = "email_verified") val email_verified: Boolean? = null,
    @Json(name = "email_verified_at") val email_verified_at: String? = null,
    @Json(name = "pending") val pending: EmailPendingDto? = null,
    @Json(name = "email_pending") val email_pending: EmailPendingDto? = null,
) {
    /**
     * verified wins over email_verified when both are present, and if neither is present the user
     * counts as unverified.
     */
    val isVerified: Boolean
        get() = verified ?: email_verified ?: false

    /**
     * pending is preferred, and email_pending is used only when pending is null.
     */
    val resolvedPending: EmailPendingDto?
        get() = pending ?: email_pending
}
