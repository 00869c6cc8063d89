/*
 * Runs MessengerRepository, as OSChatApplication builds it, against the stand-in: direct messages
 * sent and read back, the outbox while the server can't be reached, edit and delete, a group, and
 * the rules underneath (temporary ids replaced by the server's, local pin and draft kept through a
 * thread refresh, the server's refusal shown as the failure message).
 */
package com.example.oschat.data.repository

import com.example.oschat.data.api.ApiClient
import com.example.oschat.data.local.entity.MessageEntity
import com.example.oschat.testutil.StubTest
import java.net.ServerSocket
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Every test acts as the account registered last, which is signed in.
 */
@RunWith(RobolectricTestRunner::class)
class MessengerRepositoryTest : StubTest() {

    /**
     * A getter, so each use reads the messenger repository of the current test's application.
     */
    private val repo get() = app.messengerRepository

    /**
     * Blocks on the first value the flow emits, which is the current local rows.
     */
    private fun bodies(chatType: String, targetId: Long) =
        runBlocking { repo.observeMessages(chatType, targetId).first().map { it.body } }

    @Test
    fun directMessagesAreSentAndReadBackInOrder() = runBlocking {
        val alice = registerUser()
        val bob = registerUser()
        repo.sendMessage("dm", alice.id, "hello").getOrThrow()
        // Bob is signed in, so both messages go from Bob to Alice.
        repo.sendMessage("dm", alice.id, "how are you?").getOrThrow()
        // The pending rows were replaced by the server's copies.
        assertTrue(repo.observeMessages("dm", alice.id).first().all { it.id < MessageEntity.TEMP_ID_THRESHOLD && !it.is_pending })

        // After signing in as Alice, fetching the thread with Bob fills her local rows from the
        // server, so the order seen comes from the server's copies.
        signIn(alice.username)
        repo.fetchMessages("dm", bob.id, beforeId = null, afterId = null, limit = 15).getOrThrow()
        assertEquals(listOf("hello", "how are you?"), bodies("dm", bob.id))
    }

    @Test
    fun aMessageSentWhileTheServerIsDownWaitsInTheOutbox() = runBlocking {
        val alice = registerUser()
        registerUser()
        // ServerSocket(0) is given a free port and is closed at once, so nothing is listening
        // there and the connection is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        val url = System.getProperty("oschat.api.url")
        System.setProperty("oschat.api.url", "http://127.0.0.1:$closedPort/")
        // The setting points at the closed port only while the offline repository is built; the
        // finally block restores it, so the app's own repository still reaches StubServer.
        val offline = try {
            // The offline repository shares the app's database and session, so the row it queues
            // is the one repo sees below.
            MessengerRepository(ApiClient.getApi(app), app.database, app.sessionManager)
        } finally {
            System.setProperty("oschat.api.url", url)
        }

        val failure = offline.sendMessage("dm", alice.id, "are you there?")
        assertEquals("Network error. Please check your connection.", failure.exceptionOrNull()?.message)
        val queued = repo.observeMessages("dm", alice.id).first().single()
        // The queued row keeps a temporary id (at or above TEMP_ID_THRESHOLD) and is marked
        // failed.
        assertTrue(queued.id >= MessageEntity.TEMP_ID_THRESHOLD && queued.is_failed)
        assertEquals(1, repo.observePendingOutboxCount().first())

        // The flush goes through the app's repository, which can reach the server, and returns the
        // one message it sent.
        assertEquals(1, repo.flushPendingOutbox())
        assertEquals(0, repo.observePendingOutboxCount().first())
        val sent = repo.observeMessages("dm", alice.id).first().single()
        // After the flush, the temporary row has been replaced by the server's copy with a real
        // id.
        assertTrue(sent.id < MessageEntity.TEMP_ID_THRESHOLD && sent.body == "are you there?")
    }

    @Test
    fun aMessageIsEditedAndDeleted() = runBlocking {
        val alice = registerUser()
        registerUser()
        val sent = repo.sendMessage("dm", alice.id, "helo").getOrThrow()
        // The edit uses the id the server returned for the sent message.
        repo.editMessage("dm", alice.id, messageId = sent.id, newBody = "hello").getOrThrow()
        val edited = repo.observeMessages("dm", alice.id).first().single()
        assertTrue(edited.body == "hello" && edited.is_edited)

        repo.deleteMessage("dm", alice.id, messageId = sent.id).getOrThrow()
        assertEquals(emptyList<String?>(), bodies("dm", alice.id))
        // The message is gone from the local rows and also from what the server returns.
        assertEquals(0, repo.fetchMessages("dm", alice.id, null, null, 15).getOrThrow().size)
    }

    @Test
    fun aGroupIsCreatedAndShowsItsDetails() = runBlocking {
        val owner = registerUser()
        // The group is created by the account just registered, so that account is listed as the
        // owner and only member.
        val group = repo.createGroup("Hikers", description = "Weekend trips").getOrThrow()
        val details = repo.getGroupDetails(group.id).getOrThrow()
        assertEquals("owner", details.my_role)
        assertEquals(listOf(owner.id), details.members.map { it.user_id })

        repo.refreshThreads(1).getOrThrow()
        assertEquals("Hikers", repo.observeConversations().first().single().displayName)
    }

    @Test
    fun aThreadRefreshKeepsTheLocalPinAndDraft() = runBlocking {
        val alice = registerUser()
        registerUser()
        repo.sendMessage("dm", alice.id, "hi").getOrThrow()
        // This first refresh creates the local thread row that the pin and draft below are stored
        // on.
        repo.refreshThreads(1).getOrThrow()
        repo.togglePin("dm", alice.id, true)
        repo.saveDraft("dm", alice.id, "see you")

        repo.sendMessage("dm", alice.id, "later").getOrThrow()
        // The second refresh brings the newer last message from the server while the pin and draft
        // set locally stay.
        repo.refreshThreads(1).getOrThrow()
        val thread = repo.observeConversations().first().single()
        assertTrue(thread.is_pinned)
        assertEquals("see you", thread.draft_text)
        assertEquals("later", thread.last_message)
    }

    @Test
    fun aRefusedSendCarriesTheServersMessageAndStaysFailed() = runBlocking {
        val alice = registerUser()
        registerUser()
        // The signed-in account blocks Alice, so its send to her is refused.
        app.friendsRepository.blockUser(alice.id).getOrThrow()

        val failure = repo.sendMessage("dm", alice.id, "hi")
        assertEquals("You can't message this user", failure.exceptionOrNull()?.message)
        assertTrue(repo.observeMessages("dm", alice.id).first().single().is_failed)
        // The refused message stays failed, but the flush sends none.
        assertEquals(0, repo.flushPendingOutbox())
    }
}
