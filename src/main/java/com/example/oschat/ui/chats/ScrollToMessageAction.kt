/*
 * Scrolls the conversation list to a message (the one a reply points at, or a search match) and
 * marks that message highlighted.
 */
package com.example.oschat.ui.chats

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.example.oschat.data.api.MessageDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ScrollToMessageAction(
    private val coroutineScope: CoroutineScope,
    private val messagesState: State<List<MessageDto>>,
    private val highlightedMessageIdState: MutableState<Long?>,
    private val listState: LazyListState,
) : (Long) -> Unit {
    override fun invoke(messageId: Long) {
        // The list is shown newest-first, so item indices follow the reversed order.
        val sorted = messagesState.value.reversed()
        // With messages of ids [5, 6, 7], the reversed list is [7, 6, 5], so messageId 5 gives index
        // 2.
        val index = sorted.indexOfFirst { it.id == messageId }
        // An id not among the loaded messages gives -1, and then nothing is highlighted or
        // scrolled.
        if (index >= 0) {
            highlightedMessageIdState.value = messageId
            // The highlight is set before scrolling; the animated scroll suspends, so it runs in
            // the scope.
            coroutineScope.launch { listState.animateScrollToItem(index) }
        }
    }
}
