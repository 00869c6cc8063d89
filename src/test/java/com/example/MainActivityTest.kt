/*
 * The whole program from its launcher activity against the stand-in: the splash routes a signed-out
 * user to Login, signing in opens Main's chat list, a conversation opened from the list takes a
 * message, an intent naming a chat opens that chat for a signed-in user, and what the AI chat screen
 * changes shows in the AI tab's list after going back.
 */
package com.example

import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.example.oschat.data.api.UserDto
import com.example.oschat.testutil.StubTest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class MainActivityTest : StubTest() {

    /**
     * Effects run on the main thread, as on a device; without it the test clock's dispatcher resumes
     * the splash check on OkHttp's thread, where NavController refuses to navigate.
     */
    @get:Rule
    val compose = createEmptyComposeRule(Dispatchers.Main)

    private fun waitFor(text: String) = waitFor(hasText(text, substring = true))

    private fun waitFor(matcher: SemanticsMatcher) = compose.waitUntil(15_000) {
        compose.waitForIdle()
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    }

    /** Registers `me` and two peers who each write to `me`, then leaves `me` signed in. */
    private fun arrange(): Pair<UserDto, List<UserDto>> {
        val me = registerUser()
        val peers = List(2) {
            val peer = registerUser()
            runBlocking { app.messengerRepository.sendMessage("dm", me.id, "Hello from ${peer.username}").getOrThrow() }
            runBlocking { app.authRepository.logout() }
            peer
        }
        signIn(me.username)
        return me to peers
    }

    @Test
    fun splashLoginChatListAndSend() {
        val (me, peers) = arrange()
        runBlocking { app.authRepository.logout() }
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor(hasTestTag("login_btn"))
            compose.onNodeWithTag("login_username").performTextInput(me.username)
            compose.onNodeWithTag("login_password").performTextInput(PASSWORD)
            compose.onNodeWithTag("login_btn").performClick()

            peers.forEach { waitFor("Hello from ${it.username}") }
            compose.onNodeWithText("Hello from ${peers[0].username}").performClick()
            waitFor(hasTestTag("message_input"))
            compose.onNodeWithTag("message_input").performTextInput("Hi back")
            compose.onNodeWithContentDescription("Send").performClick()
            compose.waitUntil(15_000) {
                compose.waitForIdle()
                synchronized(server.state) { server.state.messages.any { it.body == "Hi back" && it.senderId == me.id } }
            }
        }
    }

    @Test
    fun aiTabListFollowsWhatTheChatScreenChanged() {
        registerUser()
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("AI")
            compose.onNodeWithText("AI").performClick()
            waitFor(hasText("New chat") and isEnabled())
            compose.onNodeWithText("New chat").performClick()
            waitFor(hasTestTag("ai_prompt"))
            compose.onNodeWithTag("ai_prompt").performTextInput("Plan a picnic")
            compose.onNodeWithTag("ai_send_btn").performClick()
            compose.waitUntil(15_000) {
                compose.waitForIdle()
                synchronized(server.state) { server.state.aiChats.values.any { it.title == "Plan a picnic" } }
            }
            compose.onNodeWithContentDescription("Share").performClick()
            waitFor(hasContentDescription("Stop sharing"))
            compose.onNodeWithContentDescription("Back").performClick()

            waitFor("Plan a picnic")
            waitFor(hasContentDescription("Stop sharing"))
        }
    }

    @Test
    fun intentOpensTheNamedChat() {
        val (_, peers) = arrange()
        val intent = Intent(app, MainActivity::class.java)
            .putExtra("extra_chat_id", peers[1].id)
            .putExtra("extra_chat_type", "dm")
            .putExtra("extra_chat_name", "Chat with ${peers[1].username}")
        ActivityScenario.launch<MainActivity>(intent).use {
            waitFor("Chat with ${peers[1].username}")
            waitFor("Hello from ${peers[1].username}")
            assertTrue(compose.onAllNodes(hasTestTag("message_input")).fetchSemanticsNodes().isNotEmpty())
        }
    }
}
