/*
 * Chat heads: popping a chat out starts ChatHeadService with the chat, the service's bubble opens
 * MainActivity on it, the in-app overlay's quick emoji reply reaches the stand-in, dragging the last
 * head onto the dismiss zone removes it and stops the service, and nothing starts without the
 * overlay permission.
 */
package com.example.oschat.service

import android.content.Intent
import android.view.WindowManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import com.example.oschat.testutil.StubTest
import com.example.oschat.ui.components.FloatingChatHeadOverlay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * ChatHeadManager keeps its state in shared fields, which noHeads resets before each test.
 */
@RunWith(RobolectricTestRunner::class)
class ChatHeadTest : StubTest() {

    @get:Rule
    val compose = createComposeRule()

    @Before
    fun noHeads() {
        // Heads or an open window left by an earlier test would otherwise show up in this test's
        // overlay.
        ChatHeadManager.activeChatHeads.value = emptyList()
        ChatHeadManager.isFloatingWindowOpen.value = false
        // Overlay permission is on by default; only the last test turns it off.
        ShadowSettings.setCanDrawOverlays(true)
    }

    private fun popOut(): Intent? {
        ChatHeadManager.addChatHead(app, chatId = 42L, chatType = "dm", chatName = "Alice Brown")
        // nextStartedService is null when addChatHead started no service.
        return shadowOf(app).nextStartedService
    }

    @Test
    fun poppingAChatOutStartsTheServiceWithTheChat() {
        val started = popOut()!!
        assertEquals(ChatHeadService::class.java.name, started.component?.className)
        assertEquals(42L, started.getLongExtra("extra_chat_id", 0L))
        assertEquals("dm", started.getStringExtra("extra_chat_type"))
        assertEquals("Alice Brown", started.getStringExtra("extra_chat_name"))
    }

    @Test
    fun tappingTheHeadOpensMainActivityOnTheChat() {
        // The service is built from the Intent that popOut captured, then created and started with
        // flags 0 and start id 1.
        val service = Robolectric.buildService(ChatHeadService::class.java, popOut()).create().startCommand(0, 1).get()
        val windowManager = service.getSystemService(WindowManager::class.java)
        // single() requires exactly one view of the application-overlay type, which is taken to be
        // the bubble.
        val bubble = Shadow.extract<ShadowWindowManagerImpl>(windowManager).views
            .single { (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY }
        // Clearing earlier starts makes nextStartedActivity return the activity that the click
        // opens.
        shadowOf(app).clearNextStartedActivities()

        bubble.performClick()

        val opened = shadowOf(app).nextStartedActivity
        assertEquals("com.example.MainActivity", opened.component?.className)
        assertEquals(42L, opened.getLongExtra("extra_chat_id", 0L))
        assertEquals("dm", opened.getStringExtra("extra_chat_type"))
        assertEquals("Alice Brown", opened.getStringExtra("extra_chat_name"))
    }

    @Test
    fun anEmojiQuickReplyReachesTheStandIn() {
        val alice = registerUser()
        val bob = registerUser()
        // The window is opened along with the head, so the overlay shows the quick reply button
        // tapped below.
        ChatHeadManager.addChatHead(app, chatId = alice.id, chatType = "dm", chatName = "Alice", openWindow = true)
        compose.setContent { FloatingChatHeadOverlay(onExpand = { _, _, _ -> }) }

        compose.onNodeWithText("👍").performClick()

        // Polls for up to five seconds until StubServer records the emoji sent by Bob, the
        // signed-in account.
        compose.waitUntil(timeoutMillis = 5_000) {
            server.state.messages.any { it.body == "👍" && it.senderId == bob.id }
        }
    }

    @Test
    fun draggingTheLastHeadOntoTheDismissZoneRemovesItAndStopsTheService() {
        popOut()
        compose.setContent { FloatingChatHeadOverlay(onExpand = { _, _, _ -> }) }
        // The root's size in pixels, used to place the drop point.
        val root = compose.onRoot().fetchSemanticsNode().size
        // The head is found by the text "AB" it shows for "Alice Brown".
        val head = compose.onNodeWithText("AB")
        val bounds = head.fetchSemanticsNode().boundsInRoot
        // Drop the bubble centred across the bottom, its top 100dp above the bottom edge.
        val density = compose.density.density
        // The target top-left is half the root width minus 28dp, and 100dp above the bottom; for
        // example, at density 2 with a 720x1280 root the target is (360 - 56, 1280 - 200) = (304,
        // 1080), and delta is that point minus the head's current top-left.
        val delta = Offset(root.width / 2f - 28.dp.value * density, root.height - 100.dp.value * density) - bounds.topLeft

        head.performTouchInput {
            down(center)
            moveBy(delta)
        }
        // The finger is lifted in a separate gesture block, after the move has been applied.
        head.performTouchInput { up() }
        compose.waitForIdle()

        assertTrue(ChatHeadManager.activeChatHeads.value.isEmpty())
        // Removing the last head must also stop ChatHeadService.
        assertEquals(ChatHeadService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
    }

    @Test
    fun withoutTheOverlayPermissionNoServiceStarts() {
        ShadowSettings.setCanDrawOverlays(false)
        // Without the permission, addChatHead starts no service.
        assertNull(popOut())
    }
}
