/*
 * Stand-in for the app's server: the messenger. A DM thread is addressed by the peer's user id
 * ("dm"/{userId}), a group or room thread by the group id. Messages (text, image, voice; replies,
 * edits, deletes) page by before_id / after_id / limit; fetching messages marks them read for the
 * caller, which drives unread counts and the senders' is_read. Threads list the caller's DMs and
 * groups, newest first; online users are those active in the last five minutes. Groups: create,
 * details with members and my_role, invites with accept / decline, leave, delete, remove member.
 */
package com.example.oschat.stub

private const val ONLINE_WINDOW = 5L * 60 * 1000

/** A thread as the calls on {chat_type}/{id} see it. */
private class ChatThread(val key: String, val members: Collection<Long>, val peer: User?)

fun dmKey(a: Long, b: Long) = pair(a, b).let { "dm:${it.first}:${it.second}" }
fun groupKey(groupId: Long) = "group:$groupId"

internal fun Routes.messengerRoutes() {
    get("v1/messenger/threads") {
        val dms = state.messages.filter { it.thread.startsWith("dm:") }.groupBy { it.thread }.mapNotNull { (key, messages) ->
            val ids = key.removePrefix("dm:").split(':').map { it.toLong() }
            if (me.id !in ids) return@mapNotNull null
            val peer = state.users[ids.first { it != me.id }] ?: return@mapNotNull null
            val last = messages.last()
            last.createdAt to mapOf(
                "chat_type" to "dm", "chat_id" to peer.id, "other_user_id" to peer.id, "other_name" to peer.name,
                "other_username" to peer.username, "other_avatar" to peer.avatar, "username" to peer.username,
                "name" to peer.name, "avatar" to peer.avatar, "is_online" to (peer.lastActive >= now() - ONLINE_WINDOW),
            ) + lastMessage(last) + ("unread_count" to unread(key))
        }
        val groups = state.groups.values.filter { me.id in it.members }.map { group ->
            val last = state.messages.lastOrNull { it.thread == groupKey(group.id) }
            (last?.createdAt ?: group.createdAt) to mapOf(
                "chat_type" to group.type, "chat_id" to group.id, "name" to group.name, "group_name" to group.name,
                "avatar" to group.cover, "group_cover" to group.cover, "member_count" to group.members.size,
                "last_time" to stamp(group.createdAt),
            ) + (last?.let { lastMessage(it) } ?: emptyMap()) + ("unread_count" to unread(groupKey(group.id)))
        }
        val page = (queryInt("page") ?: 1).coerceAtLeast(1)
        (dms + groups).sortedByDescending { it.first }.drop((page - 1) * PAGE).take(PAGE).map { it.second }
    }
    get("v1/messenger/unread-count") {
        val keys = state.messages.map { it.thread }.filter { it.startsWith("dm:") && me.id in it.removePrefix("dm:").split(':').map(String::toLong) } +
            state.groups.values.filter { me.id in it.members }.map { groupKey(it.id) }
        mapOf("unread_count" to keys.distinct().sumOf { unread(it) })
    }
    get("v1/messenger/online") {
        val page = (queryInt("page") ?: 1).coerceAtLeast(1)
        state.users.values.filter { it.id != me.id && it.lastActive >= now() - ONLINE_WINDOW && !state.blockedEitherWay(me.id, it.id) }
            .sortedByDescending { it.lastActive }.drop((page - 1) * PAGE).take(PAGE)
            .map {
                it.brief() + mapOf(
                    "first_name" to it.firstName, "last_name" to it.lastName, "profile_image_path" to it.avatar,
                    "last_activity" to stamp(it.lastActive),
                )
            }
    }
    get("v1/messenger/threads/{chat_type}/{id}/messages") {
        val thread = thread()
        val all = state.messages.filter { it.thread == thread.key }
        val limit = (queryInt("limit") ?: PAGE).coerceIn(1, 100)
        val after = queryLong("after_id")
        val before = queryLong("before_id")
        val page = when {
            after != null -> all.filter { it.id > after }.take(limit)
            before != null -> all.filter { it.id < before }.takeLast(limit)
            else -> all.takeLast(limit)
        }
        page.maxOfOrNull { it.id }?.let { markRead(thread.key, it) }
        page.map { messageJson(it, thread) }
    }
    post("v1/messenger/threads/{chat_type}/{id}/messages") {
        val thread = sendableThread()
        val image = file()?.let { store(it) }
        val body = text("body")?.takeIf { it.isNotBlank() }
        if (body == null && image == null) throw Refusal(400, "A message needs a body or an image")
        messageJson(addMessage(thread, body, if (image != null) "image" else "text", image, null), thread)
    }
    post("v1/messenger/threads/{chat_type}/{id}/voice") {
        val thread = sendableThread()
        val voice = store(file() ?: throw Refusal(400, "The voice file is required"))
        val message = addMessage(thread, null, "voice", voice, int("duration") ?: 0)
        mapOf("message_id" to message.id, "voice_url" to voice, "voice_duration" to message.voiceDuration, "created_at" to stamp(message.createdAt))
    }
    put("v1/messenger/threads/{chat_type}/{id}/messages/{message_id}") {
        val thread = thread()
        val message = ownMessage(thread)
        message.body = required("body")
        message.edited = true
        messageJson(message, thread)
    }
    delete("v1/messenger/threads/{chat_type}/{id}/messages/{message_id}") {
        state.messages.remove(ownMessage(thread()))
        mapOf("deleted" to true)
    }

    post("v1/messenger/groups") {
        val type = text("type")?.takeIf { it.isNotBlank() } ?: "group"
        if (type != "group" && type != "room") throw Refusal(400, "Unknown group type $type")
        val group = Group(state.newId(), required("name"), text("description"), type, file()?.let { store(it) }, me.id, now())
        state.groups[group.id] = group
        mapOf(
            "id" to group.id, "name" to group.name, "description" to group.description, "type" to group.type,
            "avatar" to group.cover, "cover_url" to group.cover, "my_role" to "owner", "member_count" to 1, "members_count" to 1,
            "last_time" to stamp(group.createdAt),
        )
    }
    get("v1/messenger/groups/{id}") {
        val group = memberGroup()
        mapOf(
            "id" to group.id, "type" to group.type, "name" to group.name, "description" to group.description,
            "cover_url" to group.cover, "owner_id" to group.ownerId, "my_role" to role(group, me.id),
            "members" to group.members.mapNotNull { state.users[it] }.map {
                mapOf("user_id" to it.id, "username" to it.username, "name" to it.name, "avatar" to it.avatar, "role" to role(group, it.id))
            },
        )
    }
    post("v1/messenger/groups/{id}/leave") {
        state.leaveGroup(memberGroup(), me.id)
        mapOf("message" to "You left the group")
    }
    delete("v1/messenger/groups/{id}") {
        val group = memberGroup()
        if (group.ownerId != me.id) throw Refusal(403, "Only the owner can delete the group")
        state.deleteGroup(group)
        mapOf("message" to "Group deleted")
    }
    delete("v1/messenger/groups/{id}/members/{user_id}") {
        val group = memberGroup()
        val userId = id("user_id")
        if (group.ownerId != me.id) throw Refusal(403, "Only the owner can remove members")
        if (userId == me.id) throw Refusal(400, "The owner can't remove themselves")
        if (!group.members.remove(userId)) throw Refusal(404, "Not a member")
        mapOf("message" to "Member removed")
    }
    get("v1/messenger/requests") {
        state.invites.values.filter { it.userId == me.id }.mapNotNull { invite ->
            val group = state.groups[invite.groupId] ?: return@mapNotNull null
            val inviter = state.users[invite.inviterId]
            mapOf(
                "invite_id" to invite.id, "id" to invite.id, "thread_id" to group.id, "thread_name" to group.name,
                "thread_type" to group.type, "thread_avatar" to group.cover, "member_count" to group.members.size,
                "inviter_id" to invite.inviterId, "inviter_name" to inviter?.name, "inviter_avatar" to inviter?.avatar,
                "created_at" to stamp(invite.createdAt),
            )
        }
    }
    post("v1/messenger/requests/accept") {
        val inviteId = long("invite_id") ?: throw Refusal(400, "The field invite_id is required")
        val action = required("action")
        // The invite's own id, or the id of the group it is for.
        val invite = state.invites.values.firstOrNull { it.userId == me.id && (it.id == inviteId || it.groupId == inviteId) }
            ?: throw Refusal(404, "No such invite")
        val group = state.groups[invite.groupId] ?: throw Refusal(404, "The group no longer exists")
        val message = when (action) {
            "accept" -> { group.members += me.id; "You joined ${group.name}" }
            "decline", "reject" -> "Invite to ${group.name} declined"
            else -> throw Refusal(400, "Unknown action $action")
        }
        state.invites.remove(invite.id)
        mapOf("message" to message, "thread_id" to group.id)
    }
}

internal fun StubState.leaveGroup(group: Group, userId: Long) {
    group.members.remove(userId)
    if (group.members.isEmpty()) deleteGroup(group) else if (group.ownerId == userId) group.ownerId = group.members.first()
}

private fun StubState.deleteGroup(group: Group) {
    groups.remove(group.id)
    invites.values.removeIf { it.groupId == group.id }
    messages.removeIf { it.thread == groupKey(group.id) }
}

private fun role(group: Group, userId: Long) = if (group.ownerId == userId) "owner" else "member"

private fun Call.memberGroup(): Group =
    state.groups[id("id")]?.takeIf { me.id in it.members } ?: throw Refusal(404, "No such group")

private fun Call.thread(): ChatThread {
    val id = id("id")
    if (path("chat_type") == "dm") {
        val peer = state.users[id] ?: throw Refusal(404, "User not found")
        if (peer.id == me.id) throw Refusal(400, "That is you")
        return ChatThread(dmKey(me.id, peer.id), listOf(me.id, peer.id), peer)
    }
    val group = state.groups[id] ?: throw Refusal(404, "No such chat")
    if (me.id !in group.members) throw Refusal(403, "You are not a member of this chat")
    return ChatThread(groupKey(id), group.members, null)
}

private fun Call.sendableThread(): ChatThread = thread().also {
    if (it.peer != null && state.blockedEitherWay(me.id, it.peer.id)) throw Refusal(403, "You can't message this user")
}

private fun Call.ownMessage(thread: ChatThread): Message {
    val message = state.messages.firstOrNull { it.id == id("message_id") && it.thread == thread.key } ?: throw Refusal(404, "No such message")
    if (message.senderId != me.id) throw Refusal(403, "Only the sender can change this message")
    return message
}

private fun Call.addMessage(thread: ChatThread, body: String?, type: String, media: String?, voiceDuration: Int?): Message {
    val replyTo = long("reply_to_id")?.takeIf { id -> state.messages.any { it.id == id && it.thread == thread.key } }
    val message = Message(state.newId(), thread.key, me.id, body, type, media, voiceDuration, replyTo, now())
    state.messages += message
    markRead(thread.key, message.id)
    return message
}

private fun Call.markRead(key: String, messageId: Long) {
    state.readUpTo.merge(me.id to key, messageId, ::maxOf)
}

private fun Call.unread(key: String): Int {
    val read = state.readUpTo[me.id to key] ?: 0
    return state.messages.count { it.thread == key && it.senderId != me.id && it.id > read }
}

private fun lastMessage(message: Message) = mapOf(
    "last_message" to (message.body ?: if (message.type == "voice") "Voice message" else "Photo"),
    "last_message_type" to message.type, "last_time" to stamp(message.createdAt),
)

private fun Call.messageJson(message: Message, thread: ChatThread): Map<String, Any?> {
    val sender = state.users[message.senderId]
    return mapOf(
        "id" to message.id, "sender_id" to message.senderId, "sender_name" to (sender?.name ?: "Deleted user"),
        "sender_username" to sender?.username, "sender_avatar" to sender?.avatar, "body" to message.body,
        "message_type" to message.type,
        "image_url" to message.media.takeIf { message.type == "image" },
        "voice_url" to message.media.takeIf { message.type == "voice" }, "voice_duration" to message.voiceDuration,
        "is_read" to thread.members.any { it != message.senderId && (state.readUpTo[it to message.thread] ?: 0) >= message.id },
        "is_edited" to message.edited, "is_own" to (message.senderId == me.id), "reply_to_id" to message.replyToId,
        "created_at" to stamp(message.createdAt),
    )
}
