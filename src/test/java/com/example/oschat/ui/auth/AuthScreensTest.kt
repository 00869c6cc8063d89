/*
 * The sign-in, registration and password-reset screens, driven through their taps against the
 * stand-in, with the app's own AuthViewModel and AuthRepository behind them.
 */
package com.example.oschat.ui.auth

import android.os.Looper.getMainLooper
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.example.oschat.testutil.StubTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Each test drives one screen through its tags against StubServer and checks both what the screen
 * shows and what the session or the server state holds afterwards.
 */
@RunWith(RobolectricTestRunner::class)
class AuthScreensTest : StubTest() {

    @get:Rule
    val compose = createComposeRule()

    // Runs what the network callbacks posted to the main looper, which waitUntil alone leaves queued.
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(30_000) { shadowOf(getMainLooper()).idle(); condition() }

    /**
     * onAllNodesWithText returns an empty list when nothing matches, so this returns false instead
     * of failing the way a single-node lookup would.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun signInShowsAWrongPasswordThenOpensMain() {
        val name = uniqueName()
        registerUser(name)
        // registerUser signs the account in, so the session is cleared to make the screen start
        // signed out.
        app.sessionManager.clearSession()
        val vm = AuthViewModel(app.authRepository)
        var opened = false
        compose.setContent { LoginScreen(vm, onLoginOk = { opened = true }, goRegister = {}, goForgot = {}) }

        compose.onNodeWithTag("login_username").performTextInput(name)
        compose.onNodeWithTag("login_password").performTextInput("wrong")
        compose.onNodeWithTag("login_btn").performClick()
        // The wrong password must show the server's error before the right password is tried.
        waitFor { shows("Invalid username or password") }

        // Replacement clears the wrong password rather than adding to it.
        compose.onNodeWithTag("login_password").performTextReplacement(PASSWORD)
        compose.onNodeWithTag("login_btn").performClick()
        waitFor { opened }
        assertEquals(name, app.sessionManager.getUser()?.username)
        // Cleared, so the shared view model does not send the next sign-in screen straight on.
        assertFalse(vm.uiState.value.isComplete)
    }

    @Test
    fun registerAsksForTheRequiredFieldsThenCreatesTheAccount() {
        val name = uniqueName()
        var registered = false
        compose.setContent { RegisterScreen(AuthViewModel(app.authRepository), onRegistered = { registered = true }, goLogin = {}) }

        compose.onNodeWithTag("register_username").performScrollTo().performTextInput(name)
        // With only the username filled in, the button shows the required-fields message instead
        // of going on.
        compose.onNodeWithTag("register_btn").performScrollTo().performClick()
        compose.onNodeWithText("Required fields: username, email, password, and first name").assertExists()

        compose.onNodeWithTag("register_email").performScrollTo().performTextInput("$name@example.test")
        compose.onNodeWithTag("register_password").performScrollTo().performTextInput(PASSWORD)
        compose.onNodeWithTag("register_first_name").performScrollTo().performTextInput("Ada")
        compose.onNodeWithTag("register_btn").performScrollTo().performClick()
        waitFor { registered }
        // StubServer's state holds the first name typed into the form.
        assertEquals("Ada", server.state.user(name)?.firstName)
        assertEquals(name, app.sessionManager.getUser()?.username)
    }

    @Test
    fun resetSetsANewPasswordWithTheMailedCode() {
        val name = uniqueName()
        // The email comes from the user StubServer returned; the !! is there because UserDto's
        // email can be null.
        val email = registerUser(name).email!!
        var backToLogin = false
        compose.setContent { ForgotPasswordScreen(AuthViewModel(app.authRepository), goLogin = { backToLogin = true }) }

        compose.onNodeWithTag("forgot_email").performTextInput(email)
        compose.onNodeWithTag("forgot_send_btn").performClick()
        waitFor { shows("If the email is registered, a password reset code has been sent.") }

        // The code is read from the codes StubServer recorded for this email; getValue throws if
        // none was sent.
        compose.onNodeWithTag("forgot_code").performScrollTo().performTextInput(server.state.sentCodes.getValue(email))
        compose.onNodeWithTag("forgot_new_password").performScrollTo().performTextInput("new-secret-456")
        compose.onNodeWithTag("forgot_reset_btn").performScrollTo().performClick()
        waitFor { backToLogin }
        // registerUser had signed this account in, but after the reset flow no one is signed in.
        assertFalse(app.sessionManager.isLoggedIn())
        // Signing in with the new password succeeds, which shows the reset changed it.
        assertEquals(name, signIn(name, "new-secret-456").username)
    }
}
