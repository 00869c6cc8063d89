/*
 * The chat heads inside the app, drawn by AppNavHost over every screen. Each of ChatHeadManager's
 * active heads is a round avatar near the right edge with its unread count and an online mark. A
 * head is dragged with detectChatHeadDrag, and dropping it on the dismiss zone at the bottom
 * centre, shown while a drag is under way, removes it. A tap selects the head and opens the small
 * window, or closes it when that head's window is already open. The window shows the chat's name,
 * quick emoji replies sent with sendEmojiReaction, and buttons that expand the chat into its full
 * conversation through onExpand or minimise the window back to the bubble.
 */
package com.example.oschat.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.OpenInFull
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Badge
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.OSChatApplication
import com.example.oschat.service.ChatHeadManager
import com.example.ui.theme.OnlineGreen
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * These six emoji are the quick replies in the open window, each drawn as its own button.
 */
private val quickEmojis = listOf("👍", "❤️", "😂", "😮", "😢", "🙏")

@Composable
fun FloatingChatHeadOverlay(onExpand: (chatType: String, chatId: Long, chatName: String) -> Unit) {
    // Each of the four flows is collected as Compose state, so a change to the heads, the
    // selection or either flag recomposes the overlay.
    val heads by ChatHeadManager.activeChatHeads.collectAsState()
    val selected by ChatHeadManager.selectedChatHead.collectAsState()
    val isVisible by ChatHeadManager.isFloatingInAppVisible.collectAsState()
    val isWindowOpen by ChatHeadManager.isFloatingWindowOpen.collectAsState()
    // When hidden or with no heads, nothing at all is drawn, not even an open window for a
    // selected head.
    if (!isVisible || heads.isEmpty()) return

    val context = LocalContext.current
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    // One flag is shared by every head, and it is passed to detectChatHeadDrag; the dismiss zone
    // below is drawn only while it is true.
    val isDragging = remember { mutableStateOf(false) }
    val bubbleSize = 56.dp

    // The constraints give the overlay's full size in pixels, and that size serves as the screen
    // bounds for the start positions and the drag handling.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val screenWidthPx = constraints.maxWidth.toFloat()
        val screenHeightPx = constraints.maxHeight.toFloat()
        val bubbleSizePx = with(density) { bubbleSize.toPx() }

        // The dismiss zone is a 64 dp dark circle centred 48 dp above the bottom edge.
        if (isDragging.value) {
            Box(
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 48.dp).size(64.dp)
                    .clip(CircleShape).background(Color.Black.copy(alpha = 0.5f)),
                contentAlignment = Alignment.Center
            ) {
                // The close icon has no content description because it only marks the drop target.
                Icon(Icons.Default.Close, contentDescription = null, tint = Color.White)
            }
        }

        // Keying by chatId ties each head's remembered offsets to its chat, so removing one head
        // does not hand its position to the head after it.
        heads.forEachIndexed { index, head ->
            key(head.chatId) {
                // New heads start stacked at the right edge, below the top bar.
                val offsetX = remember { Animatable(screenWidthPx - bubbleSizePx - with(density) { 12.dp.toPx() }) }
                // The list index is used only the first time a head is composed, so with index 2
                // the head starts at 120 + 2 × 64 = 248 dp, and after that it keeps its own
                // position even if its index changes.
                val offsetY = remember { Animatable(with(density) { (120.dp + (bubbleSize + 8.dp) * index).toPx() }) }
                // The offset lambda reads the Animatable values during placement, so moving a head
                // repositions it without recomposing the head.
                Box(
                    modifier = Modifier
                        .offset { IntOffset(offsetX.value.roundToInt(), offsetY.value.roundToInt()) }
                        .size(bubbleSize)
                        .pointerInput(head.chatId, screenWidthPx, screenHeightPx) {
                            // The pointerInput keys restart this gesture block whenever the chat
                            // or the screen size changes, so the drag always works with the
                            // current bounds.
                            detectChatHeadDrag(
                                isDragging = isDragging, screenHeightPx = screenHeightPx, density = density,
                                screenWidthPx = screenWidthPx, offsetY = offsetY, offsetX = offsetX, context = context,
                                head = head, bubbleSizePx = bubbleSizePx, scope = scope
                            )
                        }
                        .clickable {
                            // A tap on the head whose window is already open minimises it, while a
                            // tap on any other head switches the window to that head's chat.
                            if (isWindowOpen && selected?.chatId == head.chatId) {
                                ChatHeadManager.minimizeToBubble()
                            } else {
                                ChatHeadManager.openFloatingWindow(head.chatId)
                            }
                        }
                ) {
                    UserAvatar(avatarPath = head.avatarUrl, displayName = head.chatName, size = bubbleSize)
                    // The online mark is a 14 dp green dot with a white ring, placed at the
                    // avatar's bottom-right corner.
                    if (head.isOnline) {
                        Box(
                            Modifier.align(Alignment.BottomEnd).size(14.dp).clip(CircleShape)
                                .background(OnlineGreen).border(2.dp, Color.White, CircleShape)
                        )
                    }
                    // The badge appears only for a positive unread count.
                    if (head.unreadCount > 0) {
                        Badge(Modifier.align(Alignment.TopEnd)) { Text("${head.unreadCount}") }
                    }
                }
            }
        }

        // Copying the delegated state into a local makes the null check smart-cast, which a
        // property read through a delegate can't do.
        val head = selected
        // The window needs both the open flag and a selected head to be shown.
        if (isWindowOpen && head != null) {
            // The card spans the width, less 16 dp on each side, and sits 56 dp below the top
            // edge.
            Card(Modifier.align(Alignment.TopCenter).padding(top = 56.dp, start = 16.dp, end = 16.dp).fillMaxWidth()) {
                Column(Modifier.padding(12.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        UserAvatar(avatarPath = head.avatarUrl, displayName = head.chatName, size = 32.dp)
                        Text(
                            text = head.chatName,
                            modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        // The window is minimised before onExpand is called, and the head's type,
                        // id and name are passed in the order onExpand declares them.
                        IconButton(onClick = {
                            ChatHeadManager.minimizeToBubble()
                            onExpand(head.chatType, head.chatId, head.chatName)
                        }) {
                            Icon(Icons.Default.OpenInFull, contentDescription = "Expand")
                        }
                        // Minimise closes the window but leaves the bubble in place on screen.
                        IconButton(onClick = { ChatHeadManager.minimizeToBubble() }) {
                            Icon(Icons.Default.Remove, contentDescription = "Minimize")
                        }
                    }
                    // SpaceEvenly spreads the six emoji buttons across the card's width with equal
                    // gaps.
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                        quickEmojis.forEach { emoji ->
                            TextButton(onClick = {
                                scope.launch {
                                    // The reaction is sent in the overlay's scope, its result is
                                    // not read here, and the window stays open after sending.
                                    sendEmojiReaction(OSChatApplication.instance.messengerRepository, head, emoji)
                                }
                            }) {
                                Text(emoji, fontSize = 22.sp)
                            }
                        }
                    }
                }
            }
        }
    }
}
