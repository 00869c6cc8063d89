/*
 * The host's part, not the app's: Android runs here only under Robolectric, so this starts OS Chat
 * the way a device would, by launching the real OSChatApplication and MainActivity in a Robolectric
 * sandbox, and prints what the screen shows (each text and control of the Compose tree) every time
 * it changes, from the splash to the screen after it. The app reaches its server through the
 * `oschat.api.url` system property, which the README's command points at a running stand-in.
 * It is not a test: Surefire's default includes leave it out, and `-Dtest=AppHost` runs it.
 */
package com.example.oschat.host

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import com.example.MainActivity
import kotlinx.coroutines.Dispatchers
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppHost {

    /** Effects run on the main thread, as on a device. */
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(Dispatchers.Main)

    @Test
    fun run() = ActivityScenario.launch(MainActivity::class.java).use {
        // Runs for `host.seconds` (default 20) or until the screen has stayed
        // the same for three seconds.
        val end = System.currentTimeMillis() + (System.getProperty("host.seconds") ?: "20").toLong() * 1000
        var shown = ""
        var screens = 0
        var changedAt = System.currentTimeMillis()
        while (System.currentTimeMillis() < end && !(screens > 0 && System.currentTimeMillis() - changedAt > 3000)) {
            val now = compose.onRoot(useUnmergedTree = true).printToString(Int.MAX_VALUE)
            if (now != shown) {
                shown = now
                screens++
                changedAt = System.currentTimeMillis()
                println("---- screen $screens ----")
                println(now)
            }
            Thread.sleep(100)
            compose.waitForIdle()
        }
    }
}
