package com.example.oschat.ui.ai

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.oschat.data.api.AiChatMessageDto
import com.example.oschat.data.repository.AiRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Keeps one AiUiState flow for the AI screens, and every method replaces it with a copy made from
 * the current value, so a later change never undoes an earlier field.
 */
class AiViewModel(
    val aiRepository: AiRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(AiUiState())
    val uiState: StateFlow<AiUiState> = _uiState.asStateFlow()

    init {
        // Models and chats start loading as soon as the view model exists, so the screen needs no
        // first call.
        loadModelsAndChats()
    }

    /**
     * Loads models first and then chats, one after the other in one coroutine. The selected model
     * is kept if one is already set; otherwise the first model is chosen, so with models 7 and 9
     * and nothing selected, 7 is picked.
     */
    fun loadModelsAndChats() {
        viewModelScope.launch {
            // Clearing the error at the start means a retry removes the message left by the last
            // failure.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)

            // No fallback model is used; a failed request only sets the error.
            aiRepository.getAiModels()
                .onSuccess { models ->
                    _uiState.value = _uiState.value.copy(
                        models = models,
                        selectedModelId = _uiState.value.selectedModelId ?: models.firstOrNull()?.id
                    )
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(
                        error = e.message ?: "Failed to load AI models from server"
                    )
                }

            // If the chat list fails after the models already failed, the models error is kept, so
            // the first failure is the one shown.
            aiRepository.getAiChats()
                .onSuccess { chats ->
                    _uiState.value = _uiState.value.copy(chats = chats)
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(error = _uiState.value.error ?: e.message)
                }

            // Loading ends only after both requests have returned, whether they succeeded or
            // failed.
            _uiState.value = _uiState.value.copy(isLoading = false)
        }
    }

    fun selectModel(modelId: Long) {
        _uiState.value = _uiState.value.copy(selectedModelId = modelId)
    }

    fun createChat(onChatCreated: (Long) -> Unit) {
        // Uses the first loaded model when none is selected; with no models at all, it sets an
        // error and sends no request.
        val modelId = _uiState.value.selectedModelId ?: _uiState.value.models.firstOrNull()?.id
        if (modelId == null) {
            _uiState.value = _uiState.value.copy(error = "AI models could not be loaded from server. Please tap retry.")
            return
        }

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            aiRepository.createAiChat(modelId)
                .onSuccess { chat ->
                    _uiState.value = _uiState.value.copy(isLoading = false)
                    // The reload makes the new chat show up in the list; the callback gets the new
                    // chat id only on success.
                    loadModelsAndChats()
                    onChatCreated(chat.id)
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(isLoading = false, error = e.message)
                }
        }
    }

    fun loadChatDetail(chatId: Long) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            aiRepository.getAiChatDetail(chatId)
                .onSuccess { chatDetail ->
                    _uiState.value = _uiState.value.copy(currentChat = chatDetail, isLoading = false)
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(isLoading = false, error = e.message)
                }
        }
    }

    fun sendMessage(chatId: Long, messageText: String) {
        // The trimmed text is both shown and sent, and input that is blank after trimming changes
        // nothing.
        val text = messageText.trim()
        if (text.isBlank()) return

        val currentChat = _uiState.value.currentChat
        // The user message appears at once, before the server answers; its clock-based id is one
        // lower than the reply id made below.
        val optimisticUserMsg = AiChatMessageDto(
            id = System.currentTimeMillis(),
            role = "user",
            text = text,
            created_at = "Just now"
        )
        
        val updMessages = (currentChat?.messages ?: emptyList()) + optimisticUserMsg
        // When no chat is loaded, currentChat stays null, so only the sending and error flags
        // change.
        _uiState.value = _uiState.value.copy(currentChat = currentChat?.copy(messages = updMessages), isSending = true, error = null)

        viewModelScope.launch {
            aiRepository.sendAiMessage(chatId, text)
                .onSuccess { response ->
                    val replyMsg = AiChatMessageDto(
                        id = System.currentTimeMillis() + 1,
                        role = "model",
                        text = response.replyText.ifBlank { "Response received." },
                        dhahab_spent = response.dhahab_spent,
                        created_at = "Just now"
                    )
                    
                    // The reply is added to the list captured at send time. A positive balance in
                    // the response replaces the stored one; zero or less keeps it, so a response
                    // of 0 with a stored 40 leaves 40.
                    val updatedChatNow = _uiState.value.currentChat?.copy(
                        messages = updMessages + replyMsg,
                        dhahab_balance = if (response.dhahab_balance > 0) response.dhahab_balance else (_uiState.value.currentChat?.dhahab_balance ?: 0)
                    )
                    
                    _uiState.value = _uiState.value.copy(currentChat = updatedChatNow, isSending = false)
                    // The server's copy of the chat then replaces the locally built messages.
                    loadChatDetail(chatId) // Refresh from backend
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(isSending = false, error = e.message ?: "Failed to send message")
                }
        }
    }

    fun deleteChat(chatId: Long) {
        viewModelScope.launch {
            // The list is reloaded only when the delete succeeds.
            aiRepository.deleteAiChat(chatId).onSuccess {
                loadModelsAndChats()
            }.onFailure { e ->
                _uiState.value = _uiState.value.copy(error = e.message ?: "Failed to delete chat")
            }
        }
    }

    fun shareChat(chatId: Long, onResult: (String?) -> Unit) {
        viewModelScope.launch {
            // The code comes from share_token; when that is missing or blank, the last segment of
            // share_path is used, so "/ai/share/abc" gives "abc".
            aiRepository.shareAiChat(chatId)
                .onSuccess { response ->
                    val shareCode = response.share_token
                        ?.trim()
                        ?.takeIf { it.isNotBlank() }
                        ?: response.share_path
                            ?.substringAfterLast("/")
                            ?.trim()
                            ?.takeIf { it.isNotBlank() }

                    // The raw path is used only when no code was found, for example a path ending
                    // in "/". It is used as given if it starts with http; otherwise it is placed
                    // after the app host.
                    val link = when {
                        !shareCode.isNullOrBlank() -> "https://app-host.example/ai/share/$shareCode"
                        !response.share_path.isNullOrBlank() -> {
                            val path = response.share_path.trim()
                            if (response.share_path.startsWith("http", ignoreCase = true)) {
                                path
                            } else {
                                "https://app-host.example/${path.trimStart('/')}"
                            }
                        }
                        else -> null
                    }
                    onResult(link)
                }
                .onFailure {
                    // A failed request reports null, the same as a response with no usable link.
                    onResult(null)
                }
        }
    }

    /**
     * Only reports success or failure through the callback and leaves the UI state unchanged.
     */
    fun stopSharingChat(chatId: Long, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            aiRepository.stopSharingAiChat(chatId)
                .onSuccess {
                    onResult(true)
                }
                .onFailure {
                    onResult(false)
                }
        }
    }
}
