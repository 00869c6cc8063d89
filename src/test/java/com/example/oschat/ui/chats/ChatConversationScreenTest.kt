/*
 * The conversation screen's jobs, each driven through ChatConversationScreen with the real view
 * model, repositories, Room and ApiClient against the stand-in. Messages and groups are arranged
 * in the stand-in's state; results are read back from it and from the screen.
 */
package com.example.oschat.ui.chats

import android.Manifest
import android.content.ClipboardManager
import android.graphics.Bitmap
import android.media.MediaRecorder
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.viewModelScope
import com.example.oschat.data.api.UserDto
import com.example.oschat.stub.Group
import com.example.oschat.stub.Message
import com.example.oschat.stub.dmKey
import com.example.oschat.stub.groupKey
import com.example.oschat.testutil.StubTest
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder

/**
 * Each test registers its users, puts messages or groups straight into server.state under its
 * lock, and opens the screen with a freshly built view model. It then waits on both the semantics
 * tree and server.state for the outcome.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ChatConversationScreenTest : StubTest() {

    // Effects and remembered scopes run on the main thread, as in the app; the default test
    // dispatcher would resume them on the network thread that answered. (So long presses are
    // given as the semantics action: the main looper's clock does not move for touch timeouts.)
    @get:Rule
    val compose = createComposeRule(Dispatchers.Main)

    /**
     * Set by open, once per test; closeViewModel cancels its scope so the view model's collectors
     * and pending calls do not outlive the test.
     */
    private lateinit var vm: ChatConversationViewModel
    /**
     * Counts onBack calls; leavesAGroup expects exactly one after leaving.
     */
    private var backs = 0
    /**
     * Counts onOpenUpgrade calls; the wallpaper test expects exactly one.
     */
    private var upgrades = 0
    /**
     * Read through server on every access; the test locks on this object for each read and write,
     * since the server answers requests on other threads.
     */
    private val state get() = server.state

    @After
    fun closeViewModel() {
        // A test that fails before open never sets vm; without this check, teardown would throw
        // UninitializedPropertyAccessException and hide the real failure.
        if (::vm.isInitialized) vm.viewModelScope.cancel()
    }

    /** A peer, then the signed-in user (registered last, so the session is theirs). */
    private fun users(): Pair<UserDto, UserDto> = registerUser() to registerUser()

    /**
     * Writes the message into the server's list with a fresh id and the current time, skipping the
     * API, so the screen only sees it by fetching. The returned id lets tests match replyToId or a
     * report's targetId.
     */
    private fun post(thread: String, from: Long, body: String?, type: String = "text"): Long = synchronized(state) {
        state.newId().also { state.messages += Message(it, thread, from, body, type, null, null, null, System.currentTimeMillis()) }
    }

    /**
     * Wires the view model to the app's real repositories and session, then shows the screen. The
     * compose rule allows setContent only once, so a test can open one conversation at most.
     */
    private fun open(chatType: String, targetId: Long, name: String) {
        vm = ChatConversationViewModel(
            chatType, targetId, name, app.messengerRepository, app.sessionManager,
            app.usersRepository, app.membershipRepository, app.aiRepository
        )
        // onViewProfile does nothing; onBack and onOpenUpgrade only bump the counters the tests
        // assert on.
        compose.setContent { ChatConversationScreen(vm, onBack = { backs++ }, onViewProfile = {}, onOpenUpgrade = { upgrades++ }) }
    }

    /**
     * The peer's username becomes the conversation title.
     */
    private fun openDm(peer: UserDto) = open("dm", peer.id, peer.username)

    /** waitUntil alone leaves the main looper, where the view model's coroutines resume, unrun. */
    private fun await(condition: () -> Boolean) {
        // Uses a 10 second wall-clock deadline. Each pass sleeps so network threads can answer,
        // then waitForIdle drains the main looper so resumed coroutines update state before the
        // condition is checked again. Past the deadline, check throws IllegalStateException.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Condition still not met after 10 s" }
            Thread.sleep(20)
            compose.waitForIdle()
        }
    }

    /**
     * hasText without substring matches a node's whole text, so "hello" does not match a node that
     * shows "hello there".
     */
    private fun waitForText(text: String) = await { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Passes once no node shows exactly this text, for example after a delete or a finished send.
     */
    private fun waitGone(text: String) = await { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    /**
     * The entry is clicked by its visible label, so that label must appear only once on screen
     * while the menu is open.
     */
    private fun menu(messageText: String, entry: String) {
        compose.onNodeWithText(messageText).performSemanticsAction(SemanticsActions.OnLongClick)
        compose.onNodeWithText(entry).performClick()
    }

    private fun send(text: String) {
        // Replacement, not input: when editing, any text already in the field is overwritten, so
        // "helo" becomes "hello" rather than "helohello".
        compose.onNodeWithTag("message_input").performTextReplacement(text)
        compose.onNodeWithContentDescription("Send").performClick()
    }

    /**
     * Returns bodies in the server's insertion order, null bodies included, so list equality also
     * catches duplicates.
     */
    private fun serverBodies(thread: String) = synchronized(state) { state.messages.filter { it.thread == thread }.map { it.body } }

    @Test
    fun dmShowsItsMessagesOldestFirst() {
        val (peer, me) = users()
        val dm = dmKey(peer.id, me.id)
        post(dm, peer.id, "first")
        post(dm, me.id, "second")
        post(dm, peer.id, "third")
        openDm(peer)
        waitForText("third")
        // Reads each message's top edge. With tops such as [100, 160, 220], the sorted list equals
        // the original and the test passes; newest-first order would give [220, 160, 100] and
        // fail.
        val tops = listOf("first", "second", "third").map { compose.onNodeWithText(it).fetchSemanticsNode().positionInRoot.y }
        assertEquals(tops.sorted(), tops)
    }

    @Test
    fun sendsText() {
        val (peer, me) = users()
        openDm(peer)
        send("hello there")
        waitForText("hello there")
        // The exact list rules out a second copy of the send, and the empty input shows the view
        // model cleared the field after sending.
        await { serverBodies(dmKey(peer.id, me.id)) == listOf("hello there") && vm.uiState.value.inputText.isEmpty() }
    }

    @Test
    fun repliesToAMessage() {
        val (peer, me) = users()
        val dm = dmKey(peer.id, me.id)
        val question = post(dm, peer.id, "coffee?")
        openDm(peer)
        waitForText("coffee?")
        menu("coffee?", "Reply")
        // The cancel control only exists while a reply target is set.
        compose.onNodeWithContentDescription("Cancel reply").assertExists()
        send("yes please")
        // replyToId must equal the id post returned for "coffee?".
        await { synchronized(state) { state.messages.any { it.body == "yes please" && it.replyToId == question } } }
        // After sending, the reply target is dropped, so the cancel control disappears.
        await { compose.onAllNodesWithContentDescription("Cancel reply").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun editsOwnMessage() {
        val (peer, me) = users()
        val dm = dmKey(peer.id, me.id)
        post(dm, me.id, "helo")
        openDm(peer)
        waitForText("helo")
        menu("helo", "Edit")
        send("hello")
        // Only "hello" remains, so the edit changed the stored message in place instead of adding
        // a new one.
        await { serverBodies(dm) == listOf("hello") }
        waitForText("hello")
    }

    @Test
    fun deletesOwnMessage() {
        val (peer, me) = users()
        val dm = dmKey(peer.id, me.id)
        post(dm, me.id, "oops")
        openDm(peer)
        waitForText("oops")
        // No confirmation step follows Delete here; the row disappears and the server keeps no
        // body for the thread.
        menu("oops", "Delete")
        waitGone("oops")
        assertTrue(serverBodies(dm).isEmpty())
    }

    @Test
    fun copiesMessageText() {
        val (peer, me) = users()
        post(dmKey(peer.id, me.id), peer.id, "copy me")
        post(dmKey(peer.id, me.id), peer.id, "I got invited to a party")
        openDm(peer)
        waitForText("copy me")
        menu("copy me", "Copy")
        // Reads the first item of the system clipboard's primary clip.
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertEquals("copy me", clipboard!!.primaryClip?.getItemAt(0)?.text.toString())
        // A user's message that mentions an invitation is a message with its menu, not a notice.
        menu("I got invited to a party", "Copy")
        assertEquals("I got invited to a party", clipboard.primaryClip?.getItemAt(0)?.text.toString())
    }

    @Test
    fun sharedAiLinkShowsTheChatUntilSharingStops() {
        // The owner is signed in until the next registration, so the AI chat is created, sent to
        // and shared as the owner.
        val owner = registerUser()
        val prompt = "Plan a picnic by the lake"
        val chatId = runBlocking {
            // Model id 1; sending the prompt makes the server append a reply, which is read back
            // below as the chat's last message.
            app.aiRepository.createAiChat(1).getOrThrow().id.also { app.aiRepository.sendAiMessage(it, prompt).getOrThrow() }
        }
        val token = runBlocking { app.aiRepository.shareAiChat(chatId) }.getOrThrow().share_token
        val reply = synchronized(state) { state.aiChats.getValue(chatId).messages.last().content }
        val me = registerUser()
        // The link carries the share token; tapping it in the message opens the shared chat
        // viewer.
        val link = "https://app-host.example/ai/share/$token"
        post(dmKey(owner.id, me.id), owner.id, link)
        openDm(owner)
        waitForText(link)
        compose.onNodeWithText(link).performClick()
        waitForText(reply)
        waitForText(prompt)
        compose.onNodeWithText("Close").performClick()
        // Clearing the token on the server makes the second tap fail with not-found, so each tap
        // looks the link up again instead of reusing the first result.
        synchronized(state) { state.aiChats.getValue(chatId).shareToken = null }
        compose.onNodeWithText(link).performClick()
        waitForText("This shared chat was not found or is no longer shared")
    }

    @Test
    fun reportsAMessage() {
        val (peer, me) = users()
        val id = post(dmKey(peer.id, me.id), peer.id, "buy cheap coins")
        openDm(peer)
        waitForText("buy cheap coins")
        menu("buy cheap coins", "Report")
        // The first click picks the reason; the next "Report" is the dialog's confirm button,
        // because the menu has closed by then.
        compose.onNodeWithText("Spam").performClick()
        compose.onNodeWithText("Report").performClick()
        await { synchronized(state) { state.reports.any { it.type == "message" && it.targetId == id && it.reason == "Spam" } } }
    }

    @Test
    fun retriesAFailedSend() {
        val (peer, me) = users()
        // With a block keyed (peer, me), the server refuses the send, so the row ends up failed.
        // Removing the block before the tap lets the retry through, and a single stored body shows
        // the failed attempt left nothing behind.
        synchronized(state) { state.blocks[peer.id to me.id] = System.currentTimeMillis() }
        openDm(peer)
        send("are you there")
        waitForText("Failed · tap to retry")
        synchronized(state) { state.blocks.remove(peer.id to me.id) }
        compose.onNodeWithText("Failed · tap to retry").performClick()
        await { serverBodies(dmKey(peer.id, me.id)) == listOf("are you there") }
        waitGone("Failed · tap to retry")
    }

    @Test
    fun searchStepsBetweenMatches() {
        val (peer, me) = users()
        val dm = dmKey(peer.id, me.id)
        val first = post(dm, peer.id, "apple pie")
        post(dm, me.id, "banana")
        val second = post(dm, peer.id, "apple juice")
        openDm(peer)
        waitForText("apple juice")
        compose.onNodeWithContentDescription("Search in chat").performClick()
        compose.onNodeWithTag("chat_search_input").performTextInput("apple")
        // Only the two "apple" messages match, and the counter starts on the first. Next moves to
        // 2/2 and Previous returns to 1/2.
        compose.onNodeWithTag("search_match_counter").assertTextEquals("1/2")
        compose.onNodeWithContentDescription("Next match").performClick()
        compose.onNodeWithTag("search_match_counter").assertTextEquals("2/2")
        // Ids are listed in message order, oldest first, and "banana" is excluded.
        assertEquals(listOf(first, second), vm.uiState.value.matchingMessageIds)
        compose.onNodeWithContentDescription("Previous match").performClick()
        compose.onNodeWithTag("search_match_counter").assertTextEquals("1/2")
    }

    @Test
    fun cropsRotatesCaptionsAndSendsAPhoto() {
        val (peer, me) = users()
        val picked = File(app.cacheDir, "picked.png")
        // Writes a real 80×60 PNG for the image editor to decode; onImageSelected is then called
        // directly, bypassing the picker.
        picked.outputStream().use { Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        openDm(peer)
        vm.onImageSelected(Uri.fromFile(picked))
        compose.onNodeWithText("Edit photo").performClick()
        // runCatching turns a failed enabled check into false, so this waits until the rotate
        // button is enabled before it is clicked.
        await { runCatching { compose.onNodeWithTag("rotate_image_90_btn").assertIsEnabled() }.isSuccess }
        compose.onNodeWithTag("rotate_image_90_btn").performClick()
        compose.onNodeWithTag("image_caption_input").performTextInput("sunset")
        compose.onNodeWithTag("confirm_send_cropped_image_btn").performClick()
        await {
            synchronized(state) { state.messages.any { it.thread == dmKey(peer.id, me.id) && it.type == "image" && it.body == "sunset" } }
        }
        // The crop and caption dialog closes once the photo is sent.
        compose.onNodeWithTag("image_crop_caption_dialog").assertDoesNotExist()
    }

    /** Robolectric's recorder writes nothing; this one leaves a small clip where it was told to. */
    @Implements(MediaRecorder::class)
    class ClipWritingMediaRecorder : ShadowMediaRecorder() {
        /**
         * outputPath is the file the app passed to the recorder; writing 2048 bytes there means
         * the app finds a non-empty file to upload when recording ends.
         */
        @Implementation
        override fun start() {
            super.start()
            File(outputPath).writeBytes(ByteArray(2048))
        }
    }

    @Test
    @Config(shadows = [ClipWritingMediaRecorder::class])
    fun recordsAndSendsAVoiceNote() {
        val (peer, me) = users()
        // Grants RECORD_AUDIO through Robolectric before the screen opens, so the record button
        // can start recording.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        openDm(peer)
        compose.onNodeWithContentDescription("Record voice note").performClick()
        compose.onNodeWithContentDescription("Send voice note").performClick()
        // Passes once the server holds a voice message in this conversation; the next wait checks
        // that it shows as a playable row.
        await { synchronized(state) { state.messages.any { it.thread == dmKey(peer.id, me.id) && it.type == "voice" } } }
        await { compose.onAllNodesWithContentDescription("Play voice note").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun wallpaperOffersTheUpgradeToAFreeMember() {
        val (peer, _) = users()
        openDm(peer)
        compose.onNodeWithContentDescription("More options").performClick()
        compose.onNodeWithText("Wallpaper").performClick()
        compose.onNodeWithText("Chat wallpaper").assertDoesNotExist()
        compose.onNodeWithText("Upgrade").performClick()
        assertEquals(1, upgrades)
        // Choosing Upgrade calls onOpenUpgrade once and also closes the wallpaper dialog in the
        // view model's state.
        assertFalse(vm.uiState.value.showWallpaperDialog)
    }

    /**
     * Builds the group named "Hikers" directly in server state with a fresh id and the given
     * owner, adds the listed members and registers it under its id, all under the lock.
     */
    private fun group(owner: Long, vararg members: Long): Group = synchronized(state) {
        Group(state.newId(), "Hikers", null, "group", null, owner, System.currentTimeMillis()).also {
            it.members += members.toList()
            state.groups[it.id] = it
        }
    }

    /**
     * Opens the group conversation, then goes through the overflow menu to the group info sheet.
     */
    private fun openGroupInfo(group: Group) {
        open("group", group.id, group.name)
        compose.onNodeWithContentDescription("More options").performClick()
        compose.onNodeWithText("Group info").performClick()
    }

    @Test
    fun ownerSeesMembersAndRemovesOne() {
        val ann = registerUser()
        val (bob, me) = users()
        val group = group(me.id, ann.id, bob.id)
        post(groupKey(group.id), ann.id, "trail at 9")
        openGroupInfo(group)
        // Each member row reads "@username • member".
        waitForText("@${bob.username} • member")
        compose.onNodeWithText("@${ann.username} • member").assertExists()
        // Takes the second Remove button and expects it to be Bob's; the wait and the set check
        // below confirm which member was removed.
        compose.onAllNodesWithContentDescription("Remove")[1].performClick()
        waitGone("@${bob.username} • member")
        // Only the owner and Ann remain on the server.
        assertEquals(setOf(me.id, ann.id), synchronized(state) { group.members.toSet() })
    }

    @Test
    fun leavesAGroup() {
        val (owner, me) = users()
        val group = group(owner.id, me.id)
        openGroupInfo(group)
        compose.onNodeWithText("Leave group").performClick()
        // Leaving the group calls onBack once and removes the user from the server's member list.
        await { backs == 1 }
        assertFalse(synchronized(state) { me.id in group.members })
    }

    @Test
    fun reachingTheOldestRowLoadsOlderMessages() {
        val (peer, me) = users()
        val dm = dmKey(peer.id, me.id)
        (1..40).forEach { post(dm, peer.id, "m$it") }
        openDm(peer)
        waitForText("m40")
        // With 40 messages stored, the first load holds 15 rows, including m40.
        assertEquals(15, vm.messages.value.size)
        // Index 14 is the last of those 15 rows; reaching it asks the view model for an older
        // page.
        compose.onNodeWithTag("messages_list").performScrollToIndex(14)
        // With 30 or more loaded, the newest 30 run from m11 to m40, so scrolling to m11 only
        // succeeds after the older page arrives.
        await { vm.messages.value.size >= 30 }
        compose.onNodeWithTag("messages_list").performScrollToNode(hasText("m11"))
    }

    @Test
    fun pendingRowIsReplacedByTheSentOne() {
        val (peer, _) = users()
        openDm(peer)
        // While the stand-in is held, the message can only wait in the outbox.
        synchronized(state) {
            // While the lock is held, the server cannot take the message, yet the pending row is
            // written locally, so "Sending…" can appear inside the block.
            send("queued")
            waitForText("Sending…")
        }
        // Once the lock is released, the outbox send goes through and the pending label
        // disappears.
        waitGone("Sending…")
        // The pending row is deleted before the server's copy is stored, so the copy may come a moment later.
        await { vm.messages.value.any { it.body == "queued" && !it.is_pending } }
        compose.onNodeWithText("queued").assertExists()
        // Exactly one settled "queued" row with an id below 1_000_000_000_000 may remain, so the
        // send was not shown twice.
        assertEquals(1, vm.messages.value.count { it.body == "queued" && !it.is_pending && it.id < 1_000_000_000_000L })
    }
}
