/*
 * Opens a report for a message by filling shared state with its kind, id and label.
 */
package com.example.oschat.ui.chats

import androidx.compose.runtime.MutableState

import com.example.oschat.data.api.MessageDto

internal class ReportMessageAction(
    private val message: MessageDto,
    private val reportTargetState: MutableState<Triple<String, Long, String>?>,
) : () -> Unit {
    override fun invoke() {
        // The label falls back from sender name to username, then to "Message #42" for id 42.
        reportTargetState.value = Triple(
            "message",
            message.id,
            message.sender_name ?: message.sender_username ?: "Message #${message.id}",
        )
    }
}
