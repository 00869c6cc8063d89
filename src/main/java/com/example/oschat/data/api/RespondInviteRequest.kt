/*
 * Answers an invite by its id with an action string, sent as invite_id and action.
 */
package com.example.oschat.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RespondInviteRequest(
    @Json(name = "invite_id") val invite_id: Long,
    @Json(name = "action") val action: String
)
