/*
 * Hosts the Compose UI and routes chat-opening intents into it. The theme comes from the session
 * manager's theme and dynamic-color flows, with the system dark setting as the fallback.
 * `parseIntent` runs once on creation and again for each new intent. It writes Compose-observed
 * state, so the content set in `onCreate` recomposes `AppNavHost` with the new chat values without
 * calling `setContent` again. `onResume` brings the chat head service in line with the overlay
 * permission each time the activity returns.
 */
package com.example

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.oschat.service.ChatHeadManager
import com.example.oschat.ui.navigation.AppNavHost
import com.example.ui.theme.OSChatTheme

class MainActivity : ComponentActivity() {

    // State holder to trigger navigation events from onNewIntent or initial setup
    private var initialChatId by mutableLongStateOf(0L)
    private var initialChatType by mutableStateOf("")
    private var initialChatName by mutableStateOf("")
    /**
     * Set to the current time on every accepted intent and passed to `AppNavHost` as `navTrigger`, so a
     * repeated intent for the same chat still produces a new value.
     */
    private var navTrigger by mutableLongStateOf(0L)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Parse initial intent extras
        parseIntent(intent)

        val app = application as OSChatApplication

        setContent {
            val themeMode by app.sessionManager.themeModeFlow.collectAsStateWithLifecycle()
            val isDynamicColor by app.sessionManager.dynamicColorFlow.collectAsStateWithLifecycle()
            val systemDark = isSystemInDarkTheme()

            // Only "dark" and "light" force a mode; any other stored value, including an empty
            // one, follows the system setting.
            val isDarkTheme = when (themeMode) {
                "dark" -> true
                "light" -> false
                else -> systemDark
            }

            OSChatTheme(
                darkTheme = isDarkTheme,
                dynamicColor = isDynamicColor
            ) {
                AppNavHost(
                    app = app,
                    initialChatId = initialChatId,
                    initialChatType = initialChatType,
                    initialChatName = initialChatName,
                    navTrigger = navTrigger
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Sync chat head service with the current overlay permission
        ChatHeadManager.syncServiceWithPermission(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of `intent` return this one rather than the
        // launch intent.
        setIntent(intent)
        parseIntent(intent)
    }

    private fun parseIntent(intent: Intent?) {
        if (intent == null) return
        val chatId = intent.getLongExtra("extra_chat_id", 0L)
        val chatType = intent.getStringExtra("extra_chat_type")
        val chatName = intent.getStringExtra("extra_chat_name")

        // Both a positive id and a non-blank type are required. For example, an id of 0 or a
        // missing type leaves the previous target unchanged, while a missing name falls back to
        // "Chat".
        if (chatId > 0L && !chatType.isNullOrBlank()) {
            initialChatId = chatId
            initialChatType = chatType
            initialChatName = chatName ?: "Chat"
            navTrigger = System.currentTimeMillis()
        }
    }
}
