/*
 * Immutable snapshot of the AI chat screen's models, chat list, open chat, progress flags and
 * error message, built from API DTOs.
 */
package com.example.oschat.ui.ai

import com.example.oschat.data.api.AiChatDetailDto
import com.example.oschat.data.api.AiChatSummaryDto
import com.example.oschat.data.api.AiModelDto

data class AiUiState(
    val models: List<AiModelDto> = emptyList(),
    val selectedModelId: Long? = null,
    val chats: List<AiChatSummaryDto> = emptyList(),
    val currentChat: AiChatDetailDto? = null,
    val isLoading: Boolean = false,
    val isSending: Boolean = false,
    val error: String? = null
)
