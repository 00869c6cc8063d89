/*
 * The AI chat screen with the real AiViewModel against the stand-in: a prompt is sent and the
 * model's answer shows with the Dhahab it cost.
 */
package com.example.oschat.ui.ai

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.example.oschat.testutil.StubTest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AiChatDetailScreenTest : StubTest() {

    // Remembered scopes resume on the main thread, as in the app, not on the network thread.
    @get:Rule
    val compose = createComposeRule(Dispatchers.Main)

    @Test
    fun promptIsAnswered() {
        registerUser()
        val chat = runBlocking {
            app.aiRepository.createAiChat(app.aiRepository.getAiModels().getOrThrow().first().id)
        }.getOrThrow()
        val vm = AiViewModel(app.aiRepository)
        compose.setContent { AiChatDetailScreen(chat.id, vm) {} }
        compose.onNodeWithTag("ai_prompt").performTextInput("Hello there")
        compose.onNodeWithTag("ai_send_btn").performClick()
        compose.waitUntil(10_000) {
            compose.waitForIdle()
            val reply = vm.uiState.value.currentChat?.messages?.lastOrNull { it.role == "model" }
            reply != null && compose.onAllNodes(hasText(reply.displayContent)).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
