/*
 * Request body that Moshi writes as a JSON object with a single user_id.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With no default, the generated adapter throws if user_id is absent.
 */
@JsonClass(generateAdapter = true)
data class InviteMemberRequest(
    @Json(name = "user_id") val user_id: Long
)
