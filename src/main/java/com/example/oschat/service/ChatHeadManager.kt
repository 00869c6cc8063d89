package com.example.oschat.service

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.content.ContextCompat

import com.example.oschat.data.local.SessionManager

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Manages the active chat heads and the lifecycle of the floating chat head service.
 */
object ChatHeadManager {
    private val _activeChatHeads = MutableStateFlow<List<ActiveChatHead>>(emptyList())
    val activeChatHeads: MutableStateFlow<List<ActiveChatHead>> = _activeChatHeads

    private val _selectedChatHead = MutableStateFlow<ActiveChatHead?>(null)
    val selectedChatHead: StateFlow<ActiveChatHead?> = _selectedChatHead.asStateFlow()

    // Visibility and details of the chat shown in the floating window
    val isFloatingInAppVisible = MutableStateFlow(false)
    val isFloatingWindowOpen = MutableStateFlow(false)
    val floatingChatName = MutableStateFlow("OS Chat")
    val floatingChatId = MutableStateFlow(0L)
    val floatingChatType = MutableStateFlow("dm")

    fun addChatHead(
        context: Context,
        chatId: Long,
        chatType: String,
        chatName: String,
        avatarUrl: String? = null,
        openWindow: Boolean = false,
        isOnline: Boolean = false
    ) {
        val current = _activeChatHeads.value.toMutableList()
        current.removeAll { it.chatId == chatId }
        val newHead = ActiveChatHead(
            chatId = chatId,
            chatType = chatType,
            chatName = chatName,
            avatarUrl = avatarUrl,
            unreadCount = 0,
            isOnline = isOnline
        )
        current.add(0, newHead) // Add to top
        
        // Keep top 5 active bubbles
        val trimmed = if (current.size > 5) current.take(5) else current
        _activeChatHeads.value = trimmed
        _selectedChatHead.value = newHead

        val sessionManager = SessionManager.getInstance(context)
        sessionManager.setChatHeadEnabled(true)
        
        // Update the floating chat details
        floatingChatName.value = chatName
        floatingChatId.value = chatId
        floatingChatType.value = chatType
        isFloatingInAppVisible.value = true
        isFloatingWindowOpen.value = openWindow

        if (hasOverlayPermission(context) && sessionManager.isChatHeadEnabled()) {
            startChatHeadService(context, chatName, chatId, chatType)
        }
    }

    fun selectChatHead(chatId: Long) {
        val head = _activeChatHeads.value.find { it.chatId == chatId }
        if (head != null) {
            _selectedChatHead.value = head
            floatingChatName.value = head.chatName
            floatingChatId.value = head.chatId
            floatingChatType.value = head.chatType
            clearUnread(chatId)
        }
    }

    fun openFloatingWindow(chatId: Long? = null) {
        if (chatId != null) {
            selectChatHead(chatId)
        } else if (_selectedChatHead.value == null && _activeChatHeads.value.isNotEmpty()) {
            _selectedChatHead.value = _activeChatHeads.value.first()
        }
        isFloatingWindowOpen.value = true
        isFloatingInAppVisible.value = true
    }

    fun minimizeToBubble() {
        isFloatingWindowOpen.value = false
    }

    fun toggleFloatingWindow() {
        if (isFloatingWindowOpen.value) {
            minimizeToBubble()
        } else {
            openFloatingWindow()
        }
    }

    fun removeChatHead(context: Context, chatId: Long) {
        val current = _activeChatHeads.value.toMutableList()
        current.removeAll { it.chatId == chatId }
        _activeChatHeads.value = current
        
        if (_selectedChatHead.value?.chatId == chatId) {
            _selectedChatHead.value = current.firstOrNull()
        }
        
        if (current.isEmpty()) {
            isFloatingInAppVisible.value = false
            isFloatingWindowOpen.value = false
            stopChatHeadService(context)
        } else {
            // The window follows the selected head, or the top head if the selected one was removed
            val top = _selectedChatHead.value ?: current.first()
            floatingChatName.value = top.chatName
            floatingChatId.value = top.chatId
            floatingChatType.value = top.chatType
        }
    }

    fun incrementUnread(chatId: Long) {
        if (isFloatingWindowOpen.value && _selectedChatHead.value?.chatId == chatId) return
        _activeChatHeads.value = _activeChatHeads.value.map {
            if (it.chatId == chatId) it.copy(unreadCount = it.unreadCount + 1) else it
        }
    }

    fun clearUnread(chatId: Long) {
        _activeChatHeads.value = _activeChatHeads.value.map {
            if (it.chatId == chatId) it.copy(unreadCount = 0) else it
        }
    }

    /**
     * Checks if system overlay permission is granted safely without throwing errors.
     */
    fun hasOverlayPermission(context: Context): Boolean {
        return try {
            Settings.canDrawOverlays(context)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Opens system Settings for overlay/draw-over-other-apps permission.
     */
    fun openOverlayPermissionSettings(context: Context): Boolean {
        try {
            // Try app-specific settings screen
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context.packageName}"))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            return true
        } catch (e: Exception) {
            try {
                // Fallback to the general overlay settings screen
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                return true
            } catch (e2: Exception) {
                try {
                    // Fallback to Application Details Settings
                    val appDetailsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    appDetailsIntent.data = Uri.parse("package:${context.packageName}")
                    appDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(appDetailsIntent)
                    return true
                } catch (e3: Exception) {
                    return false
                }
            }
        }
    }

    fun startChatHeadService(context: Context, chatName: String = "OS Chat", chatId: Long = 0L, chatType: String = "dm") {
        // Remember the chat even if the service can't be started
        val sessionManager = SessionManager.getInstance(context)
        sessionManager.setChatHeadEnabled(true)
        floatingChatName.value = chatName
        floatingChatId.value = chatId
        floatingChatType.value = chatType
        isFloatingInAppVisible.value = true

        // The service needs overlay permission
        if (!hasOverlayPermission(context)) return

        val intent = Intent(context, ChatHeadService::class.java).apply {
            action = "com.example.oschat.action.SHOW_CHAT_HEAD"
            putExtra("extra_chat_name", chatName)
            putExtra("extra_chat_id", chatId)
            putExtra("extra_chat_type", chatType)
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(context, intent)
            } else {
                context.startService(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Restarts the service for the top chat head when chat heads are enabled and permitted.
     */
    fun syncServiceWithPermission(context: Context) {
        val list = _activeChatHeads.value
        val sessionManager = SessionManager.getInstance(context)
        if (sessionManager.isChatHeadEnabled() && list.isNotEmpty() && hasOverlayPermission(context)) {
            val currentFirst = list[0]
            startChatHeadService(context, currentFirst.chatName, currentFirst.chatId, currentFirst.chatType)
        }
    }

    fun stopChatHeadService(context: Context) {
        SessionManager.getInstance(context).setChatHeadEnabled(false)
        val intent = Intent(context, ChatHeadService::class.java).apply {
            action = "com.example.oschat.action.STOP_CHAT_HEAD"
        }
        try {
            context.stopService(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
