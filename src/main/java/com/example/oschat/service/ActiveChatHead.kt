package com.example.oschat.service

data class ActiveChatHead(
    val chatId: Long,
    val chatType: String,
    val chatName: String,
    val avatarUrl: String? = null,
    val unreadCount: Int = 0,
    val isOnline: Boolean = false
)
