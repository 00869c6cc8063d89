/*
 * Search and profile screens against the stand-in: people found by search, and a friend request,
 * a report and a block sent from someone's profile through the app's own repositories.
 */
package com.example.oschat.ui.people

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.example.oschat.data.api.UserDto
import com.example.oschat.testutil.StubTest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class PeopleScreensTest : StubTest() {

    // Remembered scopes resume on the main thread, as in the app, not on the network thread.
    @get:Rule
    val compose = createComposeRule(Dispatchers.Main)

    /**
     * True when any node in the tree has this text; unlike onNodeWithText it does not throw when
     * no node or several nodes match, so it can be polled inside waitUntil.
     */
    private fun exists(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun searchFindsTwoUsers() {
        // The fragment from uniqueName() goes into both usernames and then becomes the query, so
        // only users whose names contain it can match, whichever users earlier tests registered.
        val tag = uniqueName()
        registerUser("ann$tag")
        registerUser("bob$tag")
        registerUser()
        // The navigation callbacks are no-ops because the test only reads the result list.
        compose.setContent { SearchScreen(app.usersRepository, {}, { _, _, _ -> }, {}) }
        compose.onNodeWithTag("search_query").performTextInput(tag)
        compose.onNodeWithTag("search_btn").performClick()
        // waitUntil fails the test if both usernames, each shown with the @ prefix, are not on
        // screen within ten seconds.
        compose.waitUntil(10_000) { exists("@ann$tag") && exists("@bob$tag") }
    }

    /**
     * Registers another user and opens their profile, returning once the Add Friend label shows
     * that the profile has loaded. onBack lets a caller see when the screen asks to leave.
     */
    private fun openProfileOfNewUser(onBack: () -> Unit = {}): UserDto {
        val other = registerUser()
        registerUser()
        compose.setContent { UserProfileScreen(other.username, app.usersRepository, app.friendsRepository, onBack, { _, _, _ -> }) }
        compose.waitUntil(10_000) { exists("Add Friend") }
        return other
    }

    @Test
    fun friendRequestIsSentFromProfile() {
        openProfileOfNewUser()
        compose.onNodeWithTag("profile_friend_btn").performScrollTo().performClick()
        compose.waitUntil(10_000) { exists("Requested") }
    }

    @Test
    fun userIsReportedAndBlocked() {
        // Set by the onBack callback. Polling this flag is how the test waits for the block flow
        // to leave the profile.
        var left = false
        val other = openProfileOfNewUser { left = true }
        // The first click opens a dialog whose Report button sends the report. The dialog heading
        // Report @username going away is taken as the report being done.
        compose.onNodeWithTag("profile_report_btn").performClick()
        compose.onNodeWithText("Report").performClick()
        compose.waitUntil(10_000) { !exists("Report @${other.username}") }
        compose.onNodeWithTag("profile_block_btn").performClick()
        compose.onNodeWithText("Block").performClick()
        // waitForIdle inside the condition lets the composition and any pending main-thread work
        // settle before the flag is read on each poll.
        compose.waitUntil(10_000) { compose.waitForIdle(); left }
        // Checks the result through the repository too, blocking the test thread with runBlocking:
        // the other user's id must be in the blocked list, and getOrThrow fails the test if the
        // call itself failed.
        assertTrue(runBlocking { app.friendsRepository.getBlockedUsers() }.getOrThrow().any { it.id == other.id })
    }
}
