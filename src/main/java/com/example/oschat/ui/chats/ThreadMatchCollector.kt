/*
 * Finds the thread for the open conversation in each emitted thread list and copies its avatar,
 * online flag, member count and wallpaper into the view model's UI state.
 */
package com.example.oschat.ui.chats

import com.example.oschat.data.api.ThreadDto
import kotlinx.coroutines.flow.FlowCollector

/** Reacts to thread-list updates for the open conversation. */
internal class ThreadMatchCollector(
    private val viewModel: ChatConversationViewModel,
) : FlowCollector<List<ThreadDto>> {

    override suspend fun emit(threads: List<ThreadDto>) {
        // A thread matches when its resolved target id or its chat id equals the target id and its
        // chat type matches ignoring case. The first match wins.
        val currentThread = threads.firstOrNull { thread ->
            (thread.resolvedTargetId == viewModel.targetId || thread.chat_id == viewModel.targetId) &&
                thread.chat_type.equals(viewModel.chatType, ignoreCase = true)
        }

        // If nothing matches, the state is left untouched. Member count uses the thread's value
        // first, then a positive participant count, then the current count.
        currentThread?.let { thread ->
            val resolvedMemberCount = thread.resolvedMemberCount
                ?: viewModel.getActiveParticipantsCount().takeIf { it > 0 }
            viewModel._uiState.value = viewModel._uiState.value.copy(
                avatarUrl = thread.displayAvatar,
                isOnline = if (viewModel.chatType.equals("dm", ignoreCase = true)) {
                    thread.is_online
                } else {
                    false
                },
                memberCount = resolvedMemberCount ?: viewModel._uiState.value.memberCount,
                customWallpaper = thread.custom_wallpaper,
            )
        }
    }
}
