/*
 * Callback that marks the captured message as the one being replied to in the view model.
 */
package com.example.oschat.ui.chats

import com.example.oschat.data.api.MessageDto

internal class ReplyToMessageAction(
    private val viewModel: ChatConversationViewModel,
    private val message: MessageDto,
) : () -> Unit {
    override fun invoke() {
        viewModel.onSetReply(message)
    }
}
