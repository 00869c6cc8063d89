/*
 * Base class for the tests that run the app's own code against the stand-in for the app's server
 * (stubs/). The companion starts one StubServer on a free port before the first test class and
 * points the app at it through the `oschat.api.url` system property, which ApiClient reads when
 * OSChatApplication builds it. After each test the app's singletons (AppDatabase and
 * SessionManager) are dropped, so the next test's application builds fresh ones. The database is
 * left open: a cancelled screen's last Room call may still be running on Room's executor.
 */
package com.example.oschat.testutil

import androidx.test.core.app.ApplicationProvider
import com.example.OSChatApplication
import com.example.oschat.data.api.LoginRequest
import com.example.oschat.data.api.RegisterRequest
import com.example.oschat.data.api.UserDto
import com.example.oschat.data.local.AppDatabase
import com.example.oschat.data.local.SessionManager
import com.example.oschat.stub.StubServer
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.BeforeClass

abstract class StubTest {

    /** The application Robolectric built for the current test. */
    protected val app: OSChatApplication
        get() = ApplicationProvider.getApplicationContext()

    /**
     * Registers a new account through the app's AuthRepository, which leaves it signed in (token
     * and user saved in SessionManager), and returns the user the stand-in sent back.
     */
    protected fun registerUser(username: String = uniqueName(), password: String = PASSWORD): UserDto = runBlocking {
        app.authRepository.register(
            RegisterRequest(
                username = username,
                email = "$username@example.test",
                password = password,
                first_name = username.replaceFirstChar { it.uppercase() },
            )
        ).getOrThrow().user
    }

    /** Signs an existing account in through the app's AuthRepository and returns its user. */
    protected fun signIn(username: String, password: String = PASSWORD): UserDto = runBlocking {
        app.authRepository.login(LoginRequest(username, password)).getOrThrow().user
    }

    @After
    fun resetApp() {
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        SessionManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    companion object {
        const val PASSWORD = "secret-123"

        private val names = AtomicInteger()

        /** The running stand-in; its `state` may be arranged directly by test code. */
        lateinit var server: StubServer
            private set

        @JvmStatic
        @BeforeClass
        fun startStub() {
            if (!::server.isInitialized) {
                server = StubServer()
                System.setProperty("oschat.api.url", server.start(0))
            }
        }

        /** A username no other test of this run has used. */
        fun uniqueName(): String = "user${names.incrementAndGet()}"
    }
}
