/*
 * Feeds each emitted set of online ids into the view model's UI state as the online flag for the
 * conversation target.
 */
package com.example.oschat.ui.chats

import kotlinx.coroutines.flow.FlowCollector

/** Reflects realtime online-id changes into `isOnline` for the conversation target. */
internal class OnlineIdsCollector(
    private val viewModel: ChatConversationViewModel,
) : FlowCollector<Set<Long>> {

    override suspend fun emit(onlineIds: Set<Long>) {
        // An empty set leaves the previous flag as it is instead of marking the target offline.
        if (onlineIds.isEmpty()) return

        viewModel._uiState.value = viewModel._uiState.value.copy(
            isOnline = onlineIds.contains(viewModel.targetId)
        )
    }
}
