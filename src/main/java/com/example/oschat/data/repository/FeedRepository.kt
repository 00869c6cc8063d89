/*
 * Wraps the feed endpoints of OurSocialApi that the app calls; today that is only resetting the
 * personalised feed from the settings screen.
 */
package com.example.oschat.data.repository

import com.example.oschat.data.api.OurSocialApi

/** Holds only the injected api. */
class FeedRepository(private val api: OurSocialApi) {

    /** Succeeds with the server's message, or a fixed text when it sends none. */
    suspend fun resetFeedPersonalization(): Result<String> =
        apiData("Failed to reset feed personalization") { api.resetFeedPersonalization() }
            .map { it.message ?: "Feed personalization reset" }
}
