/*
 * One AI chat: its model, cost and the Dhahab left, the messages with the Dhahab each reply cost,
 * and a composer that sends a prompt through AiViewModel.sendMessage. The toolbar shares the chat
 * (the link goes to the clipboard), stops sharing it once it has a share token, and deletes it.
 * The screen reads AiViewModel's shared state, so the chat is loaded again whenever chatId changes.
 */
package com.example.oschat.ui.ai

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.DhahabGold
import com.example.ui.theme.ErrorRed
import com.example.ui.theme.MessengerBlue

/**
 * Draws one AI chat from vm.uiState and sends every action back through the view model. The share
 * and stop-sharing callbacks reload the chat, and the new uiState then redraws the screen. chatId
 * is the only key for both effects below, so a different id reloads the chat and disposes the old
 * effect.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AiChatDetailScreen(
    chatId: Long,
    vm: AiViewModel,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val uiState by vm.uiState.collectAsState()
    // chat is null until the view model holds a current chat, and each use below has a fallback
    // for that case. The title reads "AI Chat", the cost line is skipped and the message list is
    // empty.
    val chat = uiState.currentChat
    // The draft uses remember, not rememberSaveable, so it lives only in this composition and is
    // lost if the activity is recreated.
    var prompt by remember { mutableStateOf("") }

    // Keyed on chatId, so this runs once when the screen enters and again only when chatId
    // changes, not on every recomposition.
    LaunchedEffect(chatId) { vm.loadChatDetail(chatId) }
    // The AI tab's list shares this view model: leaving reloads it with the title and share state
    // that this screen may have changed.
    DisposableEffect(chatId) { onDispose { vm.loadModelsAndChats() } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(text = chat?.title ?: "AI Chat", fontWeight = FontWeight.Bold)
                        // The model line is left out entirely when model_name is null, and the
                        // title column then holds one line.
                        chat?.model_name?.let { Text(text = it, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    // The chat is reloaded after either answer, so the toolbar follows its
                    // share_token.
                    if (chat?.share_token == null) {
                        // shareChat answers with the link, or with null when sharing failed.
                        IconButton(onClick = {
                            vm.shareChat(chatId) { link ->
                                if (link != null) clipboard.setText(AnnotatedString(link))
                                // On success the link is copied first, then "Share link copied" is
                                // shown. On null nothing reaches the clipboard and only "Sharing
                                // failed" is shown.
                                Toast.makeText(context, if (link != null) "Share link copied" else "Sharing failed", Toast.LENGTH_SHORT).show()
                                vm.loadChatDetail(chatId)
                            }
                        }) {
                            Icon(imageVector = Icons.Default.Share, contentDescription = "Share")
                        }
                    } else {
                        IconButton(onClick = {
                            vm.stopSharingChat(chatId) { ok ->
                                Toast.makeText(context, if (ok) "Sharing stopped" else "Could not stop sharing", Toast.LENGTH_SHORT).show()
                                // ok only chooses the toast text. The reload runs either way.
                                vm.loadChatDetail(chatId)
                            }
                        }) {
                            Icon(imageVector = Icons.Default.LinkOff, contentDescription = "Stop sharing")
                        }
                    }
                    IconButton(onClick = {
                        vm.deleteChat(chatId)
                        onBack()
                    }) {
                        // deleteChat takes no callback, so onBack runs right away without waiting
                        // for the result.
                        Icon(imageVector = Icons.Default.Delete, contentDescription = "Delete")
                    }
                }
            )
        }
    ) { paddingValues ->
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            if (chat != null) {
                // Shown only once a chat is loaded. For example, dhahab_balance 120,
                // cost_per_message 5, daily_used 3 and daily_limit 20 give "120 Dhahab · 5 per
                // message · 3/20 today".
                Text(
                    text = "${chat.dhahab_balance} Dhahab · ${chat.cost_per_message} per message · ${chat.daily_used}/${chat.daily_limit} today",
                    color = DhahabGold,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp)
                )
            }
            // weight(1f) gives the message area all the height that the cost line, the error line
            // and the composer leave, which keeps the composer at the bottom.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // The spinner shows only while nothing is loaded yet. Later reloads, such as those
                // after sharing, keep the old messages on screen with no spinner.
                if (uiState.isLoading && chat == null) {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = MessengerBlue)
                }
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // orEmpty turns a missing chat into zero items instead of a null list.
                    items(chat?.messages.orEmpty()) { message ->
                        val isUser = message.role == "user"
                        // Only a role of exactly "user" is drawn on the right in blue. Any other
                        // role value is drawn on the left as a reply.
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = if (isUser) Arrangement.End else Arrangement.Start) {
                            Column(
                                modifier = Modifier
                                    .widthIn(max = 300.dp)
                                    .background(
                                        if (isUser) MessengerBlue else MaterialTheme.colorScheme.surfaceVariant,
                                        RoundedCornerShape(16.dp)
                                    )
                                    .padding(10.dp)
                            ) {
                                // displayContent is drawn rather than a raw field, so what the
                                // bubble shows is whatever the message type derives there.
                                Text(text = message.displayContent, color = if (isUser) Color.White else MaterialTheme.colorScheme.onSurfaceVariant)
                                if (message.dhahab_spent > 0) {
                                    // Appears only when dhahab_spent is above zero. For example, 2
                                    // gives "−2 Dhahab", with the sign written into the string.
                                    Text(text = "−${message.dhahab_spent} Dhahab", fontSize = 11.sp, color = DhahabGold)
                                }
                            }
                        }
                    }
                }
            }
            // The error comes from the shared uiState and sits above the composer until the view
            // model changes it.
            uiState.error?.let { Text(text = it, color = ErrorRed, modifier = Modifier.padding(horizontal = 16.dp)) }
            Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = prompt,
                    onValueChange = { prompt = it },
                    placeholder = { Text("Ask anything") },
                    modifier = Modifier.weight(1f).testTag("ai_prompt")
                )
                // While isSending is true, the send button is replaced by the spinner, so this
                // screen cannot start a second send until the first ends.
                if (uiState.isSending) {
                    CircularProgressIndicator(modifier = Modifier.padding(8.dp), color = MessengerBlue)
                } else {
                    // The prompt goes to sendMessage exactly as typed, with no check here for
                    // blank text. The field is then cleared at once, before any reply or error
                    // arrives.
                    IconButton(
                        onClick = {
                            vm.sendMessage(chatId, prompt)
                            prompt = ""
                        },
                        modifier = Modifier.testTag("ai_send_btn")
                    ) {
                        // The tint keeps the send icon in MessengerBlue whatever the toolbar's
                        // icon colours are.
                        Icon(imageVector = Icons.Default.Send, contentDescription = "Send", tint = MessengerBlue)
                    }
                }
            }
        }
    }
}
