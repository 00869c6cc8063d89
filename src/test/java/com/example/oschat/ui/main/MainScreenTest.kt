/*
 * The four tabs of MainScreen with the app's real view models against the stand-in: conversations
 * (outbox, search, pin, delete, open), stories (view a friend's, post, view and delete one's own),
 * people (friend requests, friends, group invites), AI chats and settings (sessions, theme, a
 * refused account deletion, log out).
 */
package com.example.oschat.ui.main

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.example.oschat.data.api.UserDto
import com.example.oschat.data.local.entity.MessageEntity
import com.example.oschat.testutil.StubTest
import com.example.oschat.ui.ai.AiViewModel
import com.example.oschat.ui.chats.ChatsViewModel
import com.example.oschat.ui.people.PeopleViewModel
import com.example.oschat.ui.settings.SettingsViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Drives the four tabs with the same view models the app builds. Users are registered in order,
 * and whoever registered or signed in last is the session user when showMain runs.
 */
@RunWith(RobolectricTestRunner::class)
// Tall, not wide: a width qualifier freezes text fields in dialogs (robolectric/robolectric#8460).
@Config(qualifiers = "h1600dp")
class MainScreenTest : StubTest() {

    /**
     * Uses the default effect dispatcher; await calls waitForIdle itself so main-looper work
     * posted by network callbacks runs.
     */
    @get:Rule
    val compose = createComposeRule()

    /**
     * Records callback arguments in call order. onOpenChat adds three entries (type, id, name), an
     * AI chat adds its id and logout adds "logout". Tests compare the whole list, so each test may
     * trigger only one of these.
     */
    private val opened = mutableListOf<Any>()

    /** Names are matched whole: "User1" must not match "User12" of another test. */
    private fun exists(text: String, part: Boolean = false) =
        compose.onAllNodes(hasText(text, substring = part)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Waits up to 10 seconds for a node with this text; when part is true, the text may be part of
     * a longer one.
     */
    private fun waitFor(text: String, part: Boolean = false) = compose.waitUntil(10_000) { exists(text, part) }

    /**
     * Waits up to 10 seconds until no node shows this text.
     */
    private fun waitGone(text: String, part: Boolean = false) = compose.waitUntil(10_000) { !exists(text, part) }

    /** Waits for what the app does off the screen; idling lets the main looper run its posted work. */
    private fun await(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condition() }

    /** Waits for a snackbar's text, then lets the snackbar time out so it covers nothing. */
    private fun snackbar(text: String, part: Boolean = false) {
        waitFor(text, part)
        // Advances the main clock 10 seconds, past a snackbar's display time, so it hides before
        // the next click.
        compose.mainClock.advanceTimeBy(10_000)
    }

    /** Shows MainScreen with the view models built as AppNavHost builds them, for whoever is signed in. */
    private fun showMain() {
        val app = app
        // The view models are built here and start loading for the current session user, so every
        // signIn must come before showMain.
        val chats = ChatsViewModel(app.messengerRepository, app.storiesRepository, app.sessionManager)
        val people = PeopleViewModel(app.friendsRepository, app.messengerRepository)
        val ai = AiViewModel(app.aiRepository)
        val settings = SettingsViewModel(
            app.authRepository, app.usersRepository, app.membershipRepository, app.friendsRepository,
            app.sessionManager, app.feedRepository, app.appStatusRepository
        )
        compose.setContent {
            MainScreen(
                chats, people, ai, settings,
                onOpenChat = { type, id, name -> opened.addAll(listOf(type, id, name)) },
                onCreateGroup = {}, onViewProfile = {}, onOpenSearch = {},
                onOpenAiDetail = { opened.add(it) },
                onOpenEditProfile = {}, onOpenMembership = {}, onOpenBlocked = {},
                onLogout = { opened.add("logout") }
            )
        }
    }

    /** Stops a user from counting as online, so their name shows only where the test looks for it. */
    private fun offline(user: UserDto) {
        server.state.users.getValue(user.id).lastActive = 0
    }

    @Test
    fun chatsTabSendsQueuedMessagesAndPinsDeletesAndOpensConversations() {
        val ann = registerUser()
        val bob = registerUser()
        val me = registerUser()
        runBlocking {
            // The message to Bob goes through the API, so Bob's conversation exists on the server.
            app.messengerRepository.sendMessage("dm", bob.id, "hello bob")
            // This row is written only into Room, with isPending set, so it sits in the outbox for
            // Ann's thread. The banner counts it as 1 waiting, and "Send now" delivers it.
            app.database.messageDao().insertMessage(
                MessageEntity(
                    1_000_000_000_001, "dm_${ann.id}", me.id, me.displayName, me.username, "hello ann", null, "text",
                    null, null, false, false, false, null, "2024-05-01 10:00:00", isPending = true
                )
            )
        }
        showMain()
        waitFor("hello bob")
        waitFor("1 message(s) waiting to send")
        compose.onNodeWithText("Send now").performClick()
        waitFor("hello ann")
        waitGone("1 message(s) waiting to send")

        compose.onNodeWithText("Search chats").performTextInput("bob")
        waitGone("hello ann")
        // Once typed, the field is found by its text "bob"; clearing it brings Ann's conversation
        // back.
        compose.onNodeWithText("bob").performTextReplacement("")
        waitFor("hello ann")

        compose.onNodeWithText("hello bob").performTouchInput { longClick() }
        compose.onNodeWithText("Pin").performClick()
        // Exactly one conversation carries the pin icon after pinning.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Pinned").fetchSemanticsNodes().size == 1 }
        // The Pinned filter hides the unpinned conversation with Ann; All shows it again so it can
        // be deleted.
        compose.onNodeWithText("Pinned").performClick()
        waitGone("hello ann")
        compose.onNodeWithText("All").performClick()
        compose.onNodeWithText("hello ann").performTouchInput { longClick() }
        compose.onNodeWithText("Delete").performClick()
        waitGone("hello ann")

        compose.onNodeWithText("hello bob").performClick()
        // Tapping the row passes the type, Bob's id and his display name, in that order.
        assertEquals(listOf("dm", bob.id, bob.displayName), opened)
    }

    @Test
    fun chatsTabShowsAFriendsStoryAndPostsViewsAndDeletesOwnStory() {
        val ann = registerUser()
        // Ann is the session user here, so the story is hers.
        runBlocking { app.storiesRepository.createTextStory("Ann's story", "g3") }
        val me = registerUser()
        // The new user asks Ann to be a friend; Ann then signs in to accept, and the session
        // returns to the new user before showMain.
        runBlocking { app.friendsRepository.friendAction(ann.id, "add") }
        signIn(ann.username)
        runBlocking { app.friendsRepository.friendAction(me.id, "accept") }
        signIn(me.username)
        // Keeps Ann's name out of the online list, so it only appears in the stories row.
        offline(ann)
        showMain()

        waitFor(ann.displayName)
        compose.onNodeWithText(ann.displayName).performClick()
        waitFor("Ann's story")
        // Moving past Ann's only story closes the viewer, and the server then records the viewer
        // in that story's views.
        compose.onNodeWithContentDescription("Next story").performClick()
        waitGone("Ann's story")
        await { server.state.stories.values.any { me.id in it.views } }

        compose.onNodeWithText("Add story").performClick()
        compose.onNodeWithText("Story text").performTextInput("My story")
        compose.onNodeWithContentDescription("Background g2").performClick()
        compose.onNodeWithText("Post").performClick()
        waitFor(me.displayName)
        compose.onNodeWithText(me.displayName).performClick()
        waitFor("My story")
        // The new own story has no viewers yet.
        waitFor("Viewers: 0")
        compose.onNodeWithContentDescription("Delete story").performClick()
        waitGone("My story")
        // Once the own story is deleted, the user's name leaves the stories row.
        waitGone(me.displayName)
    }

    @Test
    fun peopleTabAnswersFriendRequestsAndGroupInvites() {
        val me = registerUser()
        val ann = registerUser()
        // Ann, then Bob, each send a friend request to the first user while signed in.
        runBlocking { app.friendsRepository.friendAction(me.id, "add") }
        val bob = registerUser()
        runBlocking { app.friendsRepository.friendAction(me.id, "add") }
        val host = registerUser()
        // The host creates the group and invites the first user, so the group has one member,
        // shown below as "1 members".
        val group = runBlocking { app.messengerRepository.createGroup("Hikers") }.getOrThrow()
        server.state.invite(group.id, host.id, me.id)
        signIn(me.username)
        listOf(ann, bob, host).forEach(::offline)
        showMain()

        compose.onNodeWithText("People").performClick()
        compose.onNodeWithText("Requests").performClick()
        waitFor(ann.displayName)
        waitFor(bob.displayName)
        // Accepts the first request, which the test expects to be Ann's, since she becomes the
        // friend messaged next.
        compose.onAllNodesWithText("Accept")[0].performClick()
        snackbar("Friend action: accept")
        compose.onNodeWithText("Friends").performClick()
        waitFor(ann.displayName)
        // Ann is the only friend, so this single Message button opens the conversation with her.
        compose.onNodeWithText("Message").performClick()
        assertEquals(listOf("dm", ann.id, ann.displayName), opened)

        compose.onNodeWithText("Group invites").performScrollTo().performClick()
        waitFor("Hikers")
        waitFor("Invited by ${host.displayName} • 1 members")
        compose.onNodeWithText("Accept").performClick()
        waitFor("You joined Hikers")
        // The invite row goes away once it is accepted.
        waitGone("Invited by", part = true)
    }

    @Test
    fun aiTabListsSharesDeletesAndStartsChats() {
        registerUser()
        runBlocking {
            listOf("Trip plan", "Recipes").forEach { title ->
                val id = app.aiRepository.createAiChat(1).getOrThrow().id
                // Titles are set directly on the server after creation.
                server.state.aiChats.getValue(id).title = title
            }
        }
        showMain()
        compose.onNodeWithText("AI").performClick()
        waitFor("Trip plan")
        waitFor("Recipes")

        // Sharing the first chat shows a snackbar with its share link, and its Share button
        // becomes Stop sharing.
        compose.onAllNodesWithContentDescription("Share")[0].performClick()
        snackbar("/ai/share/", part = true)
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Stop sharing").fetchSemanticsNodes().size == 1 }
        compose.onAllNodesWithContentDescription("Delete")[1].performClick()
        // After deleting the second chat, exactly one of the two titles is still shown.
        compose.waitUntil(10_000) { exists("Trip plan") != exists("Recipes") }

        compose.onNodeWithText("Echo Pro").performClick()
        // Waits for New chat to be enabled after the model is chosen.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("New chat") and isEnabled()).fetchSemanticsNodes().size == 1 }
        compose.onNodeWithText("New chat").performClick()
        await { opened.isNotEmpty() }
        // opened[0] is the new chat's id; the chat created after choosing Echo Pro has model id 2
        // on the server.
        assertEquals(2L, server.state.aiChats.getValue(opened[0] as Long).modelId)
    }

    @Test
    fun settingsTabRevokesASessionSetsThemeRefusesWrongPasswordAndLogsOut() {
        val me = registerUser()
        signIn(me.username)
        // Puts 25 in the user's balance on the server, shown as "Dhahab: 25".
        server.state.credit(me.id, 25)
        showMain()
        compose.onNodeWithText("Settings").performClick()
        waitFor("Dhahab: 25")
        waitFor("Current")
        // The test expects exactly one other session besides the current one; revoking it removes
        // the only Revoke button.
        compose.onNodeWithText("Revoke").performClick()
        snackbar("Session signed out")
        waitGone("Revoke")

        compose.onNodeWithText("Dark").performClick()
        // The theme choice is saved in sessionManager straight away.
        assertEquals("dark", app.sessionManager.getThemeMode())

        compose.onNodeWithText("Delete account").performScrollTo().performClick()
        compose.onNodeWithText("Password").performTextInput("not-my-password")
        // A wrong password is refused, and the account is not deleted.
        compose.onNodeWithText("Delete").performClick()
        snackbar("Wrong password", part = true)

        compose.onNodeWithText("Log out").performScrollTo().performClick()
        // Logging out is the only callback this test triggers.
        await { opened == listOf<Any>("logout") }
    }
}
