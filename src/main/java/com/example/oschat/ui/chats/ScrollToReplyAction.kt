/*
 * Scrolls the conversation list to the message a reply points at and marks that message
 * highlighted.
 */
package com.example.oschat.ui.chats

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.example.oschat.data.api.MessageDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ScrollToReplyAction(
    private val coroutineScope: CoroutineScope,
    private val messagesState: State<List<MessageDto>>,
    private val highlightedMessageIdState: MutableState<Long?>,
    private val listState: LazyListState,
) : (Long) -> Unit {
    override fun invoke(replyId: Long) {
        // The list is shown newest-first, so item indices follow the reversed order.
        val sorted = messagesState.value.reversed()
        // With messages of ids [5, 6, 7], the reversed list is [7, 6, 5], so replyId 5 gives index
        // 2.
        val index = sorted.indexOfFirst { it.id == replyId }
        // An id not among the loaded messages gives -1, and then nothing is highlighted or
        // scrolled.
        if (index >= 0) {
            highlightedMessageIdState.value = replyId
            // The highlight is set before scrolling; the animated scroll suspends, so it runs in
            // the scope.
            coroutineScope.launch { listState.animateScrollToItem(index) }
        }
    }
}
