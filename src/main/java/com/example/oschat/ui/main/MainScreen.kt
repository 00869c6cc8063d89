/*
 * The signed-in home: a bottom bar with four tabs (Chats, People, AI, Settings), each drawn by its
 * own tab composable from the view model AppNavHost hands in. The Chats item carries the total
 * unread badge. While the screen is resumed the chats view model polls in the foreground and
 * refreshes its unread count and stories; when it pauses the polling drops to the background pace.
 * One snackbar host serves the messages of every tab.
 */
package com.example.oschat.ui.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.example.oschat.ui.ai.AiViewModel
import com.example.oschat.ui.chats.ChatsViewModel
import com.example.oschat.ui.people.PeopleViewModel
import com.example.oschat.ui.settings.SettingsViewModel

/**
 * onOpenChat takes the chat type, the target id (the peer's user id for a DM) and the name shown
 * in the conversation's header, in that order.
 */
@Composable
fun MainScreen(
    chatsViewModel: ChatsViewModel,
    peopleViewModel: PeopleViewModel,
    aiViewModel: AiViewModel,
    settingsViewModel: SettingsViewModel,
    onOpenChat: (String, Long, String) -> Unit,
    onCreateGroup: () -> Unit,
    onViewProfile: (String) -> Unit,
    onOpenSearch: () -> Unit,
    onOpenAiDetail: (Long) -> Unit,
    onOpenEditProfile: () -> Unit,
    onOpenMembership: () -> Unit,
    onOpenBlocked: () -> Unit,
    onLogout: () -> Unit
) {
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }
    val snackbarHostState = remember { SnackbarHostState() }
    val totalUnread by chatsViewModel.totalUnreadCount.collectAsState()

    LifecycleResumeEffect(chatsViewModel) {
        chatsViewModel.onScreenVisibilityChanged(true)
        chatsViewModel.refreshUnreadCount()
        chatsViewModel.fetchStories()
        onPauseOrDispose { chatsViewModel.onScreenVisibilityChanged(false) }
    }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        bottomBar = {
            NavigationBar {
                NavigationBarItem(
                    selected = selectedTab == 0,
                    onClick = { selectedTab = 0 },
                    icon = {
                        BadgedBox(badge = { if (totalUnread > 0) Badge { Text("$totalUnread") } }) {
                            Icon(Icons.AutoMirrored.Filled.Chat, contentDescription = null)
                        }
                    },
                    label = { Text("Chats") }
                )
                NavigationBarItem(
                    selected = selectedTab == 1,
                    onClick = { selectedTab = 1 },
                    icon = { Icon(Icons.Default.People, contentDescription = null) },
                    label = { Text("People") }
                )
                NavigationBarItem(
                    selected = selectedTab == 2,
                    onClick = { selectedTab = 2 },
                    icon = { Icon(Icons.Default.AutoAwesome, contentDescription = null) },
                    label = { Text("AI") }
                )
                NavigationBarItem(
                    selected = selectedTab == 3,
                    onClick = { selectedTab = 3 },
                    icon = { Icon(Icons.Default.Settings, contentDescription = null) },
                    label = { Text("Settings") }
                )
            }
        }
    ) { padding ->
        Box(Modifier.padding(padding)) {
            when (selectedTab) {
                0 -> ChatsTab(chatsViewModel, snackbarHostState, onOpenChat, onCreateGroup, onOpenSearch)
                1 -> PeopleTab(peopleViewModel, snackbarHostState, onOpenChat, onViewProfile)
                2 -> AiTab(aiViewModel, snackbarHostState, onOpenAiDetail)
                else -> SettingsTab(
                    settingsViewModel, snackbarHostState, onViewProfile, onOpenEditProfile,
                    onOpenMembership, onOpenBlocked, onLogout
                )
            }
        }
    }
}
