/*
 * Holds a pending email confirmation with every field optional; purpose defaults to an empty
 * string when absent.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EmailPendingDto(
    @Json(name = "purpose") val purpose: String = "",
    @Json(name = "email") val email: String? = null,
    @Json(name = "target_email") val target_email: String? = null,
    @Json(name = "expires_in") val expires_in: Int? = null,
    @Json(name = "resend_in") val resend_in: Int? = null,
    @Json(name = "expires_at") val expires_at: String? = null,
    @Json(name = "last_sent_at") val last_sent_at: String? = null,
) {
    /**
     * A blank or missing email falls back to target_email, and if both are blank or missing the
     * result is empty.
     */
    val resolvedEmail: String
        get() = email?.takeIf { it.isNotBlank() } ?: target_email?.takeIf { it.isNotBlank() }.orEmpty()

    /**
     * Both spellings count; any other value, including the empty default, is false.
     */
    val isChangePurpose: Boolean
        get() = purpose == "change" || purpose == "change_email"
}
