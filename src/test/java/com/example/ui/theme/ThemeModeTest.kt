/*
 * The theme mode kept by SessionManager switches OSChatTheme's colour scheme while the UI is
 * showing, as MainActivity wires it ("dark" forces the dark scheme, "light" the light one).
 */
package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.oschat.testutil.StubTest
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThemeModeTest : StubTest() {

    @get:Rule
    val compose = createComposeRule()

    @Test
    fun themeModeSwitchesTheScheme() {
        val session = app.sessionManager
        session.setThemeMode("light")
        var background = Color.Unspecified
        compose.setContent {
            val themeMode by session.themeModeFlow.collectAsStateWithLifecycle()
            OSChatTheme(darkTheme = themeMode == "dark") { background = MaterialTheme.colorScheme.background }
        }
        compose.runOnIdle { assertEquals(Color.White, background) }

        session.setThemeMode("dark")
        compose.runOnIdle { assertEquals(Color(0xFF121417), background) }
    }
}
