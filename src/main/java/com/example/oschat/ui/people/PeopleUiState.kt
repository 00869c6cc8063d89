/*
 * Describes everything the people screen shows at one moment, from the chosen tab and lists to the
 * feedback text.
 */
package com.example.oschat.ui.people

import com.example.oschat.data.api.FriendDto
import com.example.oschat.data.api.GroupInviteDto
import com.example.oschat.data.api.OnlineUserDto

/**
 * Every field has a default, so PeopleUiState() is the empty, idle starting state with the first
 * tab, 0, selected.
 */
data class PeopleUiState(
    val selectedTab: Int = 0,
    val onlineUsers: List<OnlineUserDto> = emptyList(),
    val friendsList: List<FriendDto> = emptyList(),
    val friendRequests: List<FriendDto> = emptyList(),
    val suggestions: List<FriendDto> = emptyList(),
    val groupInvites: List<GroupInviteDto> = emptyList(),
    val isLoading: Boolean = false,
    val successMessage: String? = null,
    val error: String? = null
)
