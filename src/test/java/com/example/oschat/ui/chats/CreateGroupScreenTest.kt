/*
 * The new-group form against the stand-in: a group is created and handed on by its id, and a
 * group without a name is refused with the stand-in's message on screen.
 */
package com.example.oschat.ui.chats

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.example.oschat.testutil.StubTest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class CreateGroupScreenTest : StubTest() {

    // Remembered scopes resume on the main thread, as in the app, not on the network thread.
    @get:Rule
    val compose = createComposeRule(Dispatchers.Main)

    @Test
    fun groupIsCreatedAndOpenedByItsId() {
        registerUser()
        var created: Triple<Long, String, String>? = null
        compose.setContent { CreateGroupScreen(app.messengerRepository, {}, { id, name, type -> created = Triple(id, name, type) }) }
        compose.onNodeWithTag("group_name").performTextInput("Tea club")
        compose.onNodeWithTag("group_create_btn").performScrollTo().performClick()
        compose.waitUntil(10_000) { compose.waitForIdle(); created != null }
        val (id, name, type) = created!!
        assertEquals("Tea club" to "group", name to type)
        assertEquals("Tea club", runBlocking { app.messengerRepository.getGroupDetails(id) }.getOrThrow().name)
    }

    @Test
    fun groupWithoutNameIsRefused() {
        registerUser()
        compose.setContent { CreateGroupScreen(app.messengerRepository, {}, { _, _, _ -> }) }
        compose.onNodeWithTag("group_create_btn").performScrollTo().performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("The field name is required")).fetchSemanticsNodes().isNotEmpty() }
    }
}
