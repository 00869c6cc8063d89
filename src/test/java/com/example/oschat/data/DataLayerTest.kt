/*
 * The data layer's own jobs on Robolectric: a conversation and its messages kept in Room, a login
 * kept in SessionManager after the process's instance is gone, and a call through ApiClient that
 * carries the saved token and reads the server's envelope. The server is an okhttp3
 * MockWebServer reached through the oschat.api.url setting. A plain Application hosts them, so
 * OSChatApplication's wiring plays no part.
 */
package com.example.oschat.data

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.oschat.data.api.ApiClient
import com.example.oschat.data.api.LoginRequest
import com.example.oschat.data.api.MessageDto
import com.example.oschat.data.api.ThreadDto
import com.example.oschat.data.local.AppDatabase
import com.example.oschat.data.local.SessionManager
import com.example.oschat.data.local.entity.ConversationEntity
import com.example.oschat.data.local.entity.MessageEntity
import com.example.oschat.data.repository.AuthRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Each test method gets its own instance of this class, so each one has its own MockWebServer and
 * its own saved setting, and it starts with no AppDatabase or SessionManager instance because
 * reset drops both after the previous test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataLayerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val server = MockWebServer()
    /**
     * Holds the setting as it was before the test so reset can put it back; null means it was not
     * set at all.
     */
    private var savedUrl: String? = null

    @Before
    fun startServer() {
        // The server is started first so that server.url reports the port it is actually bound to.
        server.start()
        savedUrl = System.getProperty("oschat.api.url")
        // Set before any test calls ApiClient.getApi, so the API built inside a test points at
        // this server's root.
        System.setProperty("oschat.api.url", server.url("/").toString())
    }

    /** Puts the setting back and drops both singletons, as a new process would find them. */
    @After
    fun reset() {
        server.shutdown()
        // The two branches are needed because System.setProperty throws NullPointerException on a
        // null value, so an unset setting has to be cleared instead.
        if (savedUrl == null) System.clearProperty("oschat.api.url") else System.setProperty("oschat.api.url", savedUrl!!)
        dropSingletons()
    }

    /**
     * The open database is fetched and closed before the field is nulled; nulling first would
     * leave it open with nothing left to reach it.
     */
    private fun dropSingletons() {
        val database = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (database.get(null) as AppDatabase?)?.close()
        database.set(null, null)
        // With this field null, the next SessionManager.getInstance has to build a new manager
        // from what was saved, which is what the login test checks.
        SessionManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun storesAConversationAndReadsItBackWithItsMessagesInOrder() = runBlocking {
        // fromDto derives the conversation id from chat_type and other_user_id, giving "dm_7" here
        // as the assertion below expects; the messages are inserted newest first (id 12 before
        // 11), so the read-back order comes from the DAO and not from insertion order.
        val db = AppDatabase.getInstance(context)
        val conversation = ConversationEntity.fromDto(ThreadDto(chat_type = "dm", other_user_id = 7, name = "Alice", last_time = "2024-05-01 12:00:00"))
        db.conversationDao().insertConversation(conversation)
        db.messageDao().insertMessages(listOf(
            MessageEntity.fromDto(MessageDto(id = 12, sender_id = 7, body = "second", created_at = "2024-05-01 12:00:00"), conversation.id),
            MessageEntity.fromDto(MessageDto(id = 11, sender_id = 1, body = "first", created_at = "2024-05-01 11:59:00"), conversation.id),
        ))

        // single() fails unless exactly one conversation was stored.
        val stored = db.conversationDao().getAllConversations().first().single().toDto()
        // Pairing the values checks both the derived id and the stored name in one assertion.
        assertEquals("dm_7" to "Alice", conversation.id to stored.name)
        assertEquals(listOf("first", "second"), db.messageDao().getMessagesForChat("dm_7").first().map { it.toDto().body })
    }

    @Test
    fun aLoginIsKeptByTheNextSessionManager() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"success":true,"data":{"token":"tok-1","user":{"id":5,"username":"alice"}}}"""))
        val auth = AuthRepository(ApiClient.getApi(context), SessionManager.getInstance(context), AppDatabase.getInstance(context))
        // getOrThrow makes a failed login fail the test at this line rather than at the later
        // assertions.
        auth.login(LoginRequest("alice", "secret")).getOrThrow()

        // Dropping the instances here stands for a new process, so the token and user below can
        // only come from what the first manager saved.
        dropSingletons()
        val session = SessionManager.getInstance(context)
        assertEquals("tok-1", session.getToken())
        assertEquals("alice", session.getUser()?.username)
    }

    @Test
    fun bothLogoutsClearTheCachedChatsEvenWhenTheServerFails() = runBlocking {
        val db = AppDatabase.getInstance(context)
        val auth = AuthRepository(ApiClient.getApi(context), SessionManager.getInstance(context), db)
        // The same conversation and message are inserted again on each pass, so each logout starts
        // with one row in each table, and a 500 answer is queued for each call.
        for (logout in listOf(auth::logout, auth::logoutAll)) {
            val conversation = ConversationEntity.fromDto(ThreadDto(chat_type = "dm", other_user_id = 7, name = "Alice"))
            db.conversationDao().insertConversation(conversation)
            db.messageDao().insertMessage(MessageEntity.fromDto(MessageDto(id = 1, sender_id = 7, body = "hi"), conversation.id))
            server.enqueue(MockResponse().setResponseCode(500))

            logout()

            // Both counts must be zero even though the server answered with an error.
            assertEquals(0 to 0, db.conversationDao().getAllConversationsList().size to db.messageDao().getRecentMessages("dm_7", 10).size)
        }
    }

    @Test
    fun aCallCarriesTheSavedTokenAndReadsTheEnvelope() = runBlocking {
        // The token is saved before the call, and the Authorization header on the recorded request
        // must carry it with the Bearer prefix.
        SessionManager.getInstance(context).saveToken("tok-2")
        server.enqueue(MockResponse().setBody("""{"success":true,"data":{"unread_count":3}}"""))

        val response = ApiClient.getApi(context).getMessengerUnreadCount()

        // takeRequest returns the first request the server received, which is the unread-count
        // call.
        assertEquals("Bearer tok-2", server.takeRequest().getHeader("Authorization"))
        // The envelope's success flag and its data field are checked together.
        assertEquals(true to 3, response.success to response.data?.unread_count)
    }
}
