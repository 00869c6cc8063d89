/*
 * Copies a message's text to the system clipboard and confirms with a short toast.
 */
package com.example.oschat.ui.chats

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

import com.example.oschat.data.api.MessageDto

internal class CopyMessageAction(
    private val context: Context,
    private val message: MessageDto,
) : () -> Unit {
    override fun invoke() {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // A message with no body copies an empty string; the label only describes the clip.
        clipboard.setPrimaryClip(ClipData.newPlainText("Chat message", message.body ?: ""))
        Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show()
    }
}
