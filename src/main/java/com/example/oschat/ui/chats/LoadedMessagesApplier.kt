/*
 * Records paging state for a freshly loaded message list, then asks the view model to load sender
 * avatars for those messages.
 */
package com.example.oschat.ui.chats

import com.example.oschat.data.api.MessageDto

/** Applies an already-loaded message list to chat UI state. */
internal class LoadedMessagesApplier(
    private val viewModel: ChatConversationViewModel,
) {

    fun applyLoaded(all: List<MessageDto>, limit: Int) {
        val hasMoreLocal = all.size > limit
        viewModel._uiState.value = viewModel._uiState.value.copy(
            hasMoreOlder = hasMoreLocal || viewModel._uiState.value.hasMoreOlder,
        )
        viewModel.loadSenderAvatarsFromApi(all)
    }
}
