/*
 * The People tab: five sub-tabs (Online, Friends, Requests, Suggestions, Group invites) over one
 * pull-to-refresh list. Choosing a sub-tab lets PeopleViewModel refetch that list; friend buttons
 * go through handleFriendAction with the action for that list, and group invites are drawn by
 * InviteCardContent and answered through respondToGroupInvite. Tapping a person opens the
 * profile, and Message opens a DM with them.
 */
package com.example.oschat.ui.main

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.oschat.data.api.FriendDto
import com.example.oschat.ui.components.UserAvatar
import com.example.oschat.ui.people.InviteCardContent
import com.example.oschat.ui.people.PeopleViewModel

/** Indexed as PeopleViewModel.selectTab expects: 0 online, 1 friends, 2 requests, 3 suggestions, 4 invites. */
private val PEOPLE_TABS = listOf("Online", "Friends", "Requests", "Suggestions", "Group invites")

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PeopleTab(
    vm: PeopleViewModel,
    snackbarHostState: SnackbarHostState,
    onOpenChat: (String, Long, String) -> Unit,
    onViewProfile: (String) -> Unit
) {
    val uiState by vm.uiState.collectAsState()

    LaunchedEffect(uiState.successMessage) { uiState.successMessage?.let { snackbarHostState.showSnackbar(it) } }
    LaunchedEffect(uiState.error) { uiState.error?.let { snackbarHostState.showSnackbar(it) } }

    Column(Modifier.fillMaxSize()) {
        ScrollableTabRow(selectedTabIndex = uiState.selectedTab, edgePadding = 8.dp) {
            PEOPLE_TABS.forEachIndexed { index, label ->
                Tab(selected = uiState.selectedTab == index, onClick = { vm.selectTab(index) }, text = { Text(label) })
            }
        }
        PullToRefreshBox(isRefreshing = uiState.isLoading, onRefresh = vm::loadAll, modifier = Modifier.weight(1f)) {
            LazyColumn(Modifier.fillMaxSize()) {
                when (uiState.selectedTab) {
                    0 -> items(uiState.onlineUsers, key = { it.id }) { user ->
                        PersonRow(user.displayAvatar, user.displayName, { user.username?.let(onViewProfile) }) {
                            TextButton(onClick = { onOpenChat("dm", user.id, user.displayName) }) { Text("Message") }
                        }
                    }
                    1 -> items(uiState.friendsList, key = { it.id }) { friend ->
                        FriendRow(friend, onViewProfile) {
                            TextButton(onClick = { onOpenChat("dm", friend.id, friend.name ?: friend.username) }) {
                                Text("Message")
                            }
                            TextButton(onClick = { vm.handleFriendAction(friend.id, "unfriend") }) { Text("Unfriend") }
                        }
                    }
                    2 -> items(uiState.friendRequests, key = { it.id }) { friend ->
                        FriendRow(friend, onViewProfile) {
                            TextButton(onClick = { vm.handleFriendAction(friend.id, "accept") }) { Text("Accept") }
                            TextButton(onClick = { vm.handleFriendAction(friend.id, "decline") }) { Text("Decline") }
                        }
                    }
                    3 -> items(uiState.suggestions, key = { it.id }) { friend ->
                        FriendRow(friend, onViewProfile) {
                            TextButton(onClick = { vm.handleFriendAction(friend.id, "add") }) { Text("Add friend") }
                        }
                    }
                    else -> items(uiState.groupInvites, key = { it.resolvedInviteId }) { invite ->
                        Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)) {
                            InviteCardContent(
                                invite,
                                onAccept = { vm.respondToGroupInvite(it, "accept") },
                                onDecline = { vm.respondToGroupInvite(it, "decline") }
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun FriendRow(friend: FriendDto, onViewProfile: (String) -> Unit, actions: @Composable RowScope.() -> Unit) {
    PersonRow(friend.avatar, friend.name ?: friend.username, { onViewProfile(friend.username) }, actions)
}

@Composable
private fun PersonRow(avatar: String?, name: String, onClick: () -> Unit, actions: @Composable RowScope.() -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        UserAvatar(avatar, name, size = 44.dp)
        Spacer(Modifier.width(12.dp))
        Text(
            name, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f)
        )
        actions()
    }
}
