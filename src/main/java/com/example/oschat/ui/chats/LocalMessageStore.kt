/*
 * The ordering of a chat's messages as the conversation screen shows them: the server's messages
 * by id, then the local pending and failed ones, whose temporary ids (at or above
 * MessageEntity.TEMP_ID_THRESHOLD, taken from the clock) sort them after every server id and in
 * the order they were written.
 */
package com.example.oschat.ui.chats

import com.example.oschat.data.api.MessageDto

internal object LocalMessageStore {

    /** Sort key for [MessageDto] lists; ascending keys give the on-screen order. */
    fun sortKeyForMessage(message: MessageDto): Long = message.id
}
