package com.example.oschat.ui.chats

/**
 * Hình chữ nhật xác định bởi góc trên-trái (left, top) và kích thước (width, height).
 */
internal data class DisplayedRect(
    val left: Float,
    val top: Float,
    val width: Float,
    val height: Float,
)
