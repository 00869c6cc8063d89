/*
 * Callback that stores the given token as the active shared AI token in Compose state.
 */
package com.example.oschat.ui.chats

import androidx.compose.runtime.MutableState

internal class SharedAiTokenSetter(
    private val activeSharedAiTokenState: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(token: String) {
        activeSharedAiTokenState.value = token
    }
}
