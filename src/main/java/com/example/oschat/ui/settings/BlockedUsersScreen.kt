/*
 * Lists the people the signed-in user has blocked, loaded through SettingsViewModel when the
 * screen opens. Unblock hands the person's id to unblockUser, which reloads the list, so the row
 * goes away once the server has answered.
 */
package com.example.oschat.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.oschat.ui.components.UserAvatar

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BlockedUsersScreen(
    vm: SettingsViewModel,
    onBack: () -> Unit
) {
    val uiState by vm.uiState.collectAsState()

    LaunchedEffect(Unit) { vm.loadBlockedUsers() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = "Blocked users", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        }
    ) { paddingValues ->
        if (uiState.blockedUsers.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.Center) {
                Text(text = "No blocked users", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
                items(uiState.blockedUsers, key = { it.id }) { blocked ->
                    val name = blocked.name.ifBlank { blocked.username }
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        UserAvatar(blocked.avatar, name, size = 44.dp)
                        Column(modifier = Modifier.weight(1f)) {
                            Text(text = name, fontWeight = FontWeight.Bold)
                            Text(text = "@${blocked.username}", fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            blocked.blocked_at?.let { Text(text = "Blocked $it", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                        }
                        OutlinedButton(
                            onClick = { vm.unblockUser(blocked.id) },
                            modifier = Modifier.testTag("unblock_${blocked.id}")
                        ) {
                            Text(text = "Unblock")
                        }
                    }
                }
            }
        }
    }
}
