/*
 * Finds people by name or username through UsersRepository.searchUsers. Each result row opens the
 * person's profile, and its Message button opens a direct conversation with them. The results,
 * the running flag and the last error live in remembered Compose state; a search that succeeds
 * with no users says so instead of showing an empty list.
 */
package com.example.oschat.ui.people

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.oschat.data.api.UserDto
import com.example.oschat.data.repository.UsersRepository
import com.example.oschat.ui.components.UserAvatar
import com.example.ui.theme.ErrorRed
import com.example.ui.theme.MessengerBlue
import kotlinx.coroutines.launch

/**
 * onOpenThread is called with the conversation kind, the user's id and display name, in that
 * order; onViewProfile with the username.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchScreen(
    repo: UsersRepository,
    onBack: () -> Unit,
    onOpenThread: (String, Long, String) -> Unit,
    onViewProfile: (String) -> Unit
) {
    val scope = rememberCoroutineScope()
    var query by remember { mutableStateOf("") }
    // Null until the first search returns, so "No users found" shows only after a search.
    var results by remember { mutableStateOf<List<UserDto>?>(null) }
    var isSearching by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    fun search() {
        if (query.isBlank()) return
        scope.launch {
            isSearching = true
            error = null
            repo.searchUsers(query.trim())
                .onSuccess { results = it }
                .onFailure { e -> error = e.message ?: "Search failed" }
            isSearching = false
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    OutlinedTextField(
                        value = query,
                        onValueChange = { query = it },
                        placeholder = { Text("Search people") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = { search() }),
                        modifier = Modifier.fillMaxWidth().testTag("search_query")
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    IconButton(onClick = { search() }, modifier = Modifier.testTag("search_btn")) {
                        Icon(imageVector = Icons.Default.Search, contentDescription = "Search")
                    }
                }
            )
        }
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            when {
                isSearching -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = MessengerBlue)
                error != null -> Text(text = error!!, color = ErrorRed, modifier = Modifier.align(Alignment.Center))
                results?.isEmpty() == true -> Text(text = "No users found", modifier = Modifier.align(Alignment.Center))
                else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                    items(results.orEmpty(), key = { it.id }) { user ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onViewProfile(user.username) }
                                .padding(horizontal = 16.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            UserAvatar(user.displayAvatar, user.displayName, size = 44.dp)
                            Column(modifier = Modifier.weight(1f)) {
                                Text(text = user.displayName, fontWeight = FontWeight.Bold)
                                Text(text = "@${user.username}", fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                            OutlinedButton(onClick = { onOpenThread("dm", user.id, user.displayName) }) {
                                Text(text = "Message")
                            }
                        }
                    }
                }
            }
        }
    }
}
