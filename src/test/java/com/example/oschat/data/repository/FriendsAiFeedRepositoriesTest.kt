/*
 * Runs FriendsRepository, AiRepository and FeedRepository, as OSChatApplication builds them,
 * against the stand-in: a friend request answered, a block lifted, an AI chat answered, the feed
 * reset.
 */
package com.example.oschat.data.repository

import com.example.oschat.testutil.StubTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Each registerUser uses a new unique name and leaves the new account signed in, so in every test
 * the account registered last is the one acting.
 */
@RunWith(RobolectricTestRunner::class)
class FriendsAiFeedRepositoriesTest : StubTest() {

    @Test
    fun aFriendRequestIsAnswered() = runBlocking {
        val alice = registerUser()
        val bob = registerUser()
        val friends = app.friendsRepository
        // Bob was registered last and is signed in, so this is Bob sending a request to Alice.
        assertEquals("Friend request sent", friends.friendAction(alice.id, "add").getOrThrow())

        // Signing in as Alice makes the next calls act for her, so Bob's request shows under
        // "requests".
        signIn(alice.username)
        assertEquals(listOf(bob.id), friends.getFriends("requests").getOrThrow().map { it.id })
        friends.friendAction(bob.id, "accept").getOrThrow()
        assertEquals(listOf(bob.id), friends.getFriends("list").getOrThrow().map { it.id })
        // Once the request is accepted, Bob moves from "requests" to "list".
        assertEquals(emptyList<Long>(), friends.getFriends("requests").getOrThrow().map { it.id })
    }

    @Test
    fun aUserIsBlockedAndUnblocked() = runBlocking {
        val alice = registerUser()
        // The second account is the one signed in, so it does the blocking.
        registerUser()
        val friends = app.friendsRepository
        friends.blockUser(alice.id).getOrThrow()
        assertEquals(listOf(alice.id), friends.getBlockedUsers().getOrThrow().map { it.id })

        friends.unblockUser(alice.id).getOrThrow()
        assertEquals(0, friends.getBlockedUsers().getOrThrow().size)
        // Unblocking a second time fails, and the server's refusal text becomes the exception's
        // message.
        assertEquals("This user is not blocked", friends.unblockUser(alice.id).exceptionOrNull()?.message)
    }

    @Test
    fun anAiChatIsCreatedAndAnswered() = runBlocking {
        registerUser()
        val ai = app.aiRepository
        val model = ai.getAiModels().getOrThrow().first()
        val chat = ai.createAiChat(model.id).getOrThrow()
        assertTrue(ai.sendAiMessage(chat.id, "Hello there").getOrThrow().replyText.isNotBlank())

        // Two messages are stored, the prompt and the model's reply.
        assertEquals(2, ai.getAiChatDetail(chat.id).getOrThrow().messages.size)
        assertEquals(listOf(chat.id), ai.getAiChats().getOrThrow().map { it.id })
    }

    @Test
    fun theFeedIsReset() = runBlocking {
        registerUser()
        // The reset call returns a non-blank string.
        assertTrue(app.feedRepository.resetFeedPersonalization().getOrThrow().isNotBlank())
    }
}
