/*
 * The AI tab: model chips to pick the model a new chat uses, a New chat button that opens the new
 * chat's detail screen, and the list of the user's AI chats with open, share or stop sharing, and
 * delete. A load failure shows its message with a Retry button. The share result (the link, or its
 * failure) is reported in the snackbar, and the list is reloaded so the shared mark follows.
 */
package com.example.oschat.ui.main

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.automirrored.filled.StopScreenShare
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.oschat.ui.ai.AiViewModel
import kotlinx.coroutines.launch

@Composable
internal fun AiTab(
    vm: AiViewModel,
    snackbarHostState: SnackbarHostState,
    onOpenAiDetail: (Long) -> Unit
) {
    val uiState by vm.uiState.collectAsState()
    val scope = rememberCoroutineScope()

    Column(Modifier.fillMaxSize().padding(top = 8.dp)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("AI", fontSize = 24.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            Button(onClick = { vm.createChat { id -> onOpenAiDetail(id) } }, enabled = !uiState.isLoading) {
                Text("New chat")
            }
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(horizontal = 16.dp)) {
            items(uiState.models, key = { it.id }) { model ->
                FilterChip(
                    selected = uiState.selectedModelId == model.id,
                    onClick = { vm.selectModel(model.id) },
                    label = { Text(model.name) }
                )
            }
        }
        if (uiState.isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
        uiState.error?.let { error ->
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(error, color = MaterialTheme.colorScheme.error, modifier = Modifier.weight(1f))
                TextButton(onClick = vm::loadModelsAndChats) { Text("Retry") }
            }
        }
        LazyColumn(Modifier.weight(1f)) {
            items(uiState.chats, key = { it.id }) { chat ->
                Row(
                    Modifier.fillMaxWidth().clickable { onOpenAiDetail(chat.id) }
                        .padding(start = 16.dp, top = 8.dp, bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(chat.title, fontWeight = FontWeight.SemiBold)
                        Text(
                            listOfNotNull(chat.model_name, chat.last_message_at).joinToString(" • "),
                            fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    if (chat.share_token == null) {
                        IconButton(onClick = {
                            vm.shareChat(chat.id) { link ->
                                vm.loadModelsAndChats()
                                scope.launch { snackbarHostState.showSnackbar(link ?: "Could not share the chat") }
                            }
                        }) { Icon(Icons.Default.Share, contentDescription = "Share") }
                    } else {
                        IconButton(onClick = {
                            vm.stopSharingChat(chat.id) { ok ->
                                vm.loadModelsAndChats()
                                val text = if (ok) "Sharing stopped" else "Could not stop sharing"
                                scope.launch { snackbarHostState.showSnackbar(text) }
                            }
                        }) { Icon(Icons.AutoMirrored.Filled.StopScreenShare, contentDescription = "Stop sharing") }
                    }
                    IconButton(onClick = { vm.deleteChat(chat.id) }) {
                        Icon(Icons.Default.Delete, contentDescription = "Delete")
                    }
                }
            }
        }
    }
}
