/*
 * Holds the read-only state of one conversation screen: the chat's identity and header, the draft
 * with its reply, edit or image attachment, paging of older messages, in-chat search matches,
 * wallpaper and membership flags, which dialogs are open, and sender avatars keyed by string.
 */
package com.example.oschat.ui.chats

import android.net.Uri
import com.example.oschat.data.api.GroupDetailDto
import com.example.oschat.data.api.MessageDto

/**
 * Every field has a default, so ConversationUiState() describes a "dm" chat with targetId 0, an
 * empty draft and no dialogs shown.
 */
data class ConversationUiState(
    val chatType: String = "dm",
    val targetId: Long = 0L,
    val chatName: String = "",
    val avatarUrl: String? = null,
    val isOnline: Boolean = false,
    val memberCount: Int? = null,
    val isDm: Boolean = true,

    val inputText: String = "",
    val replyingTo: MessageDto? = null,
    val editingMessage: MessageDto? = null,
    val selectedImageUri: Uri? = null,
    val isSending: Boolean = false,

    val isLoadingOlder: Boolean = false,
    val hasMoreOlder: Boolean = false,
    val totalMessageCount: Int = 0,

    val errorMessage: String? = null,
    val blockStatus: String? = null,

    val isSearching: Boolean = false,
    val inChatSearchQuery: String = "",
    val matchingMessageIds: List<Long> = emptyList(),
    val currentMatchIndex: Int = 0,

    val customWallpaper: String? = null,
    val isPremierMember: Boolean = false,

    val showMembershipDialog: Boolean = false,
    val showWallpaperDialog: Boolean = false,
    val showGroupDetailsDialog: Boolean = false,
    val groupDetail: GroupDetailDto? = null,

    val senderAvatars: Map<String, String> = emptyMap()
)
