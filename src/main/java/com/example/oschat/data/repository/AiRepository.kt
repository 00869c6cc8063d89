/*
 * Wraps the AI chat endpoints of OurSocialApi in Kotlin Results: the models, the user's chats,
 * creating, reading, answering, deleting and sharing a chat, and reading a shared chat by its
 * token. Failures carry the server's message or a fixed text.
 */
package com.example.oschat.data.repository

import com.example.oschat.data.api.AiChatDetailDto
import com.example.oschat.data.api.AiChatSummaryDto
import com.example.oschat.data.api.AiMessageResponseDto
import com.example.oschat.data.api.AiModelDto
import com.example.oschat.data.api.AiShareResponseDto
import com.example.oschat.data.api.AiSharedChatDto
import com.example.oschat.data.api.CreateAiChatRequest
import com.example.oschat.data.api.OurSocialApi
import com.example.oschat.data.api.SendAiMessageRequest

/** Holds only the injected api; every call goes to the server. */
class AiRepository(private val api: OurSocialApi) {

    suspend fun getAiModels(): Result<List<AiModelDto>> =
        apiData("Failed to load AI models") { api.getAiModels() }

    suspend fun getAiChats(): Result<List<AiChatSummaryDto>> =
        apiData("Failed to load AI chats") { api.getAiChats() }

    suspend fun createAiChat(modelId: Long): Result<AiChatSummaryDto> =
        apiData("Failed to create AI chat") { api.createAiChat(CreateAiChatRequest(modelId)) }

    suspend fun getAiChatDetail(chatId: Long): Result<AiChatDetailDto> =
        apiData("Failed to load AI chat") { api.getAiChatDetail(chatId) }

    /** The answer, the Dhahab spent on it and the balance left come back in one response. */
    suspend fun sendAiMessage(chatId: Long, message: String): Result<AiMessageResponseDto> =
        apiData("Failed to send message") { api.sendAiMessage(chatId, SendAiMessageRequest(message)) }

    suspend fun deleteAiChat(chatId: Long): Result<String> =
        apiAction("Failed to delete AI chat", "AI chat deleted") { api.deleteAiChat(chatId) }

    suspend fun shareAiChat(chatId: Long): Result<AiShareResponseDto> =
        apiData("Failed to share AI chat") { api.shareAiChat(chatId) }

    suspend fun stopSharingAiChat(chatId: Long): Result<String> =
        apiAction("Failed to stop sharing", "Sharing stopped") { api.stopSharingAiChat(chatId) }

    /** Read-only view of a chat someone shared; [token] is the code from its share link. */
    suspend fun getSharedAiChat(token: String): Result<AiSharedChatDto> =
        apiData("Failed to load shared chat") { api.getSharedAiChat(token) }
}
