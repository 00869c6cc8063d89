/*
 * Callback that writes a photo URL into shared Compose state, recomposing any composable that
 * reads it.
 */
package com.example.oschat.ui.chats

import androidx.compose.runtime.MutableState

internal class PhotoUrlSetter(
    private val viewingPhotoUrlState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(url: String) {
        viewingPhotoUrlState.value = url
    }
}
