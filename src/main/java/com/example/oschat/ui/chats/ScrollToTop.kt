/*
 * Suspends while animating the list back to its first item, index 0.
 */
package com.example.oschat.ui.chats

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToTop(listState: LazyListState) {
    listState.animateScrollToItem(0)
}
