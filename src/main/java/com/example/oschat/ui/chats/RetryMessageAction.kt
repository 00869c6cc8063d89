/*
 * Callback that asks the view model to retry sending the captured pending message by its id.
 */
package com.example.oschat.ui.chats

import com.example.oschat.data.api.MessageDto

internal class RetryMessageAction(
    private val viewModel: ChatConversationViewModel,
    private val message: MessageDto,
) : () -> Unit {
    override fun invoke() {
        viewModel.retryPendingMessage(message.id)
    }
}
