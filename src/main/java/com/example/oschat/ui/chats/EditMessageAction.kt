/*
 * Callback that hands the captured message to the view model to begin editing it.
 */
package com.example.oschat.ui.chats

import com.example.oschat.data.api.MessageDto

internal class EditMessageAction(
    private val viewModel: ChatConversationViewModel,
    private val message: MessageDto,
) : () -> Unit {
    override fun invoke() {
        viewModel.onStartEdit(message)
    }
}
