/*
 * Callback that asks the view model to delete the captured message, identified by its id.
 */
package com.example.oschat.ui.chats

import com.example.oschat.data.api.MessageDto

internal class DeleteMessageAction(
    private val viewModel: ChatConversationViewModel,
    private val message: MessageDto,
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteMessage(message.id)
    }
}
