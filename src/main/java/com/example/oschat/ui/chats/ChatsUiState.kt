/*
 * Holds one immutable snapshot of the chats screen's state: refresh and search status, the chosen
 * filter, online users, an error message, and the state for viewing and creating stories.
 */
package com.example.oschat.ui.chats

import com.example.oschat.data.api.OnlineUserDto
import com.example.oschat.data.api.StoryGroupDto
import com.example.oschat.data.api.StoryViewerDto

/**
 * All properties are vals with defaults, so ChatsUiState() gives an empty, non-refreshing state,
 * and changes come from copy() building a new instance.
 */
data class ChatsUiState(
    val isLoading: Boolean = false,
    val searchQuery: String = "",
    val selectedFilter: String = "All",
    val onlineUsers: List<OnlineUserDto> = emptyList(),
    val onlineUserIds: Set<Long> = emptySet(),
    val errorMessage: String? = null,
    // Story related state
    val stories: List<StoryGroupDto> = emptyList(),
    val selectedStoryGroup: StoryGroupDto? = null,
    val viewingStoryIndex: Int = 0,
    val storyViewers: List<StoryViewerDto> = emptyList(),
    val isCreateStoryDialogVisible: Boolean = false,
    val isPostingStory: Boolean = false,
    val currentUserId: Long = 0L
)
