/*
 * Sends the emoji as an ordinary message to the head's chat, doing nothing when the repository is
 * null.
 */
package com.example.oschat.ui.components

import com.example.oschat.data.repository.MessengerRepository
import com.example.oschat.service.ActiveChatHead

internal suspend fun sendEmojiReaction(
    messengerRepo: MessengerRepository?,
    head: ActiveChatHead,
    emoji: String,
) {
    messengerRepo?.sendMessage(head.chatType, head.chatId, emoji)
}
