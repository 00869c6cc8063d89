/*
 * The start-up check (splashLaunchEffect) as the splash destination runs it, in a small graph with
 * the destinations it leads to, against the stand-in's app-status settings (stub.* properties).
 * The maintenance destination shows the real MaintenanceScreen with what the check stored.
 */
package com.example.oschat.ui.navigation

import android.os.Looper.getMainLooper
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.oschat.testutil.StubTest
import com.example.oschat.ui.status.MaintenanceScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Each test sets stub.* system properties before start, and clearSettings removes all three after
 * every test so none carry over to the next one in the same JVM.
 */
@RunWith(RobolectricTestRunner::class)
class SplashTest : StubTest() {

    @get:Rule
    val compose = createComposeRule()

    /**
     * Assigned inside setContent and read by waitForRoute and the assertions.
     */
    private lateinit var nav: NavHostController
    /**
     * Set through the last callback passed to splashLaunchEffect; only the soft-update test checks
     * it.
     */
    private var softUpdate = false

    @After
    fun clearSettings() = listOf("stub.maintenance", "stub.update.required", "stub.update.available").forEach { System.clearProperty(it) }

    /**
     * chatId 0 by default; a nonzero id asks the check to open that conversation. The callbacks
     * store force, message, version and url in remembered state, which the Maintenance destination
     * shows.
     */
    private fun start(chatId: Long = 0L) {
        compose.setContent {
            nav = rememberNavController()
            var message by remember { mutableStateOf<String?>(null) }
            var force by remember { mutableStateOf(false) }
            var version by remember { mutableStateOf<String?>(null) }
            var url by remember { mutableStateOf<String?>(null) }
            NavHost(nav, startDestination = Screen.Splash.route) {
                composable(Screen.Splash.route) {
                    // On the main thread, as in the app (the test's effect dispatcher resumes on OkHttp's).
                    LaunchedEffect(Unit) {
                        withContext(Dispatchers.Main) {
                            splashLaunchEffect(app, chatId, "dm", nav, "Ada", { force = it }, { message = it }, { version = it }, { url = it }, { softUpdate = it })
                        }
                    }
                }
                composable(Screen.Maintenance.route) {
                    // Retry pops Maintenance and goes back to Splash, so the check runs again as a
                    // new entry and the back stack does not grow.
                    MaintenanceScreen(message, force, version, url, onRetry = {
                        nav.navigate(Screen.Splash.route) { popUpTo(Screen.Maintenance.route) { inclusive = true } }
                    })
                }
                // These destinations have no content; the tests only look at their routes.
                listOf(Screen.Login, Screen.Main, Screen.ChatConversation).forEach { composable(it.route) {} }
            }
        }
    }

    // Runs what the network callbacks posted to the main looper, which waitUntil alone leaves queued.
    private fun waitForRoute(route: String) = compose.waitUntil(30_000) { shadowOf(getMainLooper()).idle(); nav.currentDestination?.route == route }

    @Test
    fun signedOutGoesToLogin() {
        start()
        // Without a registered user there is no session, so the check ends at Login.
        waitForRoute(Screen.Login.route)
    }

    @Test
    fun signedInWithARequestedChatOpensItOverMainAndRaisesTheSoftUpdate() {
        // The property is set before start, so the very first check sees it.
        System.setProperty("stub.update.available", "true")
        registerUser()
        start(chatId = 42L)
        waitForRoute(Screen.ChatConversation.route)
        // The conversation opens on top of Main, so going back from it leads to Main.
        assertEquals(Screen.Main.route, nav.previousBackStackEntry?.destination?.route)
        assertTrue(softUpdate)
    }

    @Test
    fun maintenanceShowsItsMessageAndRetryChecksAgain() {
        System.setProperty("stub.maintenance", "true")
        start()
        waitForRoute(Screen.Maintenance.route)
        compose.onNodeWithText("OS Chat is down for maintenance. Please try again later.").assertExists()
        // The property is cleared before Retry, so the rerun check passes and lands on Login.
        System.clearProperty("stub.maintenance")
        compose.onNodeWithText("Retry").performClick()
        waitForRoute(Screen.Login.route)
    }

    @Test
    fun requiredUpdateShowsTheLatestVersionAndTheUpdateButton() {
        System.setProperty("stub.update.required", "true")
        start()
        waitForRoute(Screen.Maintenance.route)
        compose.onNodeWithText("Update required").assertExists()
        compose.onNodeWithText("Version 1.4.0", substring = true).assertExists()
        compose.onNodeWithText("Update").performClick()
        // Update starts an activity whose data URL is oschat.api.url followed by
        // "apps/oschat/android".
        assertEquals(System.getProperty("oschat.api.url") + "apps/oschat/android", shadowOf(app).nextStartedActivity.dataString)
    }
}
