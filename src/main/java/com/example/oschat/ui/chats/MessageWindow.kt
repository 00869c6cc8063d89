/*
 * Trims a chronological message list to its newest limit entries. For example, 120 messages with
 * limit 50 give the last 50.
 */
package com.example.oschat.ui.chats

import com.example.oschat.data.api.MessageDto

/** Returns the visible tail of a chronological message list. */
internal object MessageWindow {

    fun latest(all: List<MessageDto>, limit: Int): List<MessageDto> {
        return if (all.size > limit) all.takeLast(limit) else all
    }
}
