/*
 * Stand-in for the app's server: the records it keeps, all in memory and gone when it stops.
 * Users with their sessions, friendships, blocks, DM and group messages, groups, stories, AI chats,
 * Dhahab and membership. Mail can't be sent, so a code that a mail would carry is printed on the
 * console and kept in `sentCodes`. Payment can't be taken: a Dhahab balance starts at 0, and only
 * `credit` (called from test code) raises it. Ids come from one counter, far below the app's
 * temporary message ids (1e12).
 */
package com.example.oschat.stub

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID

class StubState {
    private var lastId = 0L
    fun newId(): Long = ++lastId

    val users = linkedMapOf<Long, User>()
    /** Signed-in sessions by token. */
    val sessions = linkedMapOf<String, Session>()
    /** The last code "mailed" to each address (password reset, e-mail verification or change). */
    val sentCodes = linkedMapOf<String, String>()
    /** Password-reset codes to the user they reset. */
    val resetCodes = linkedMapOf<String, Long>()
    /** Uploaded files by media path. */
    val uploads = linkedMapOf<String, Upload>()
    /** Friendships as (lower id, higher id). */
    val friendships = linkedSetOf<Pair<Long, Long>>()
    /** Friend requests as (from, to). */
    val friendRequests = linkedSetOf<Pair<Long, Long>>()
    /** Blocks as (blocker, blocked) to the time of blocking. */
    val blocks = linkedMapOf<Pair<Long, Long>, Long>()
    val reports = mutableListOf<Report>()
    val messages = mutableListOf<Message>()
    /** The last message id each user has read, by (user, thread key). */
    val readUpTo = hashMapOf<Pair<Long, String>, Long>()
    val groups = linkedMapOf<Long, Group>()
    val invites = linkedMapOf<Long, Invite>()
    val stories = linkedMapOf<Long, Story>()
    val aiChats = linkedMapOf<Long, AiChat>()
    /** Profile visits as (profile owner, visitor) to the time of the last visit. */
    val visits = linkedMapOf<Pair<Long, Long>, Long>()

    fun user(username: String): User? = users.values.firstOrNull { it.username.equals(username, ignoreCase = true) }

    /** Raises a user's Dhahab balance; only test code calls it (the stand-in takes no payment). */
    fun credit(userId: Long, amount: Int, label: String = "Credit") {
        val user = users.getValue(userId)
        user.dhahab += amount
        user.transactions += Transaction(amount, "credit", label, now())
    }

    /** Invites a user to a group as its member `inviterId` would (the app itself sends no invites). */
    fun invite(groupId: Long, inviterId: Long, userId: Long): Long {
        val invite = Invite(newId(), groupId, inviterId, userId, now())
        invites[invite.id] = invite
        return invite.id
    }

    /** Stands in for a mail: prints the code and keeps it in `sentCodes`. */
    fun mail(to: String, subject: String, code: String) {
        sentCodes[to] = code
        println("[stand-in mail] to $to: $subject: $code")
    }

    fun newCode(): String = (10_000_000..99_999_999).random().toString()
    fun newToken(): String = UUID.randomUUID().toString().replace("-", "")

    fun store(part: FormPart): String {
        val name = part.filename.orEmpty().replace(Regex("[^A-Za-z0-9._-]"), "_").ifBlank { "file" }
        val path = "uploads/${newId()}_$name"
        uploads[path] = Upload(part.bytes, part.contentType ?: "application/octet-stream")
        return path
    }

    fun areFriends(a: Long, b: Long) = friendships.contains(pair(a, b))
    fun blockedEitherWay(a: Long, b: Long) = blocks.containsKey(a to b) || blocks.containsKey(b to a)
}

class User(
    val id: Long,
    var username: String,
    var email: String,
    var password: String,
    var firstName: String,
    var lastName: String?,
    var gender: String?,
    var country: String?,
    var birthDate: String?,
    val referrerId: Long?,
    val createdAt: Long,
) {
    var aboutMe: String? = null
    var location: String? = null
    var phone: String? = null
    var avatar: String? = null
    var cover: String? = null
    var emailVerified = false
    var emailPending: EmailCode? = null
    var uiLang = "en"
    var transLang = "bn"
    var theme: Map<String, String>? = null
    var dhahab = 0
    val transactions = mutableListOf<Transaction>()
    var membership: Membership? = null
    var queuedMembership: Membership? = null
    val membershipHistory = mutableListOf<Map<String, Any?>>()
    var lastActive = createdAt

    val name: String get() = listOfNotNull(firstName, lastName).joinToString(" ").trim().ifBlank { username }

    /** The short form lists use (FriendDto and friends). */
    fun brief(): Map<String, Any?> = mapOf("id" to id, "username" to username, "name" to name, "avatar" to avatar)
}

class Session(val id: Long, val token: String, val userId: Long, val label: String, val deviceType: String?, val signedInAt: Long) {
    var lastUsedAt = signedInAt
}

class EmailCode(val purpose: String, val email: String, var code: String, var sentAt: Long)
class Transaction(val points: Int, val actionType: String, val label: String, val createdAt: Long)
class Membership(val slug: String, val name: String, val startsAt: Long, val expiresAt: Long)
class Upload(val bytes: ByteArray, val contentType: String)
class Report(val reporterId: Long, val type: String, val targetId: Long, val reason: String, val description: String, val createdAt: Long)

/** A DM or group message; `thread` is the thread key (see dmKey / groupKey). */
class Message(
    val id: Long,
    val thread: String,
    val senderId: Long,
    var body: String?,
    val type: String,
    val media: String?,
    val voiceDuration: Int?,
    val replyToId: Long?,
    val createdAt: Long,
) {
    var edited = false
}

class Group(val id: Long, val name: String, val description: String?, val type: String, val cover: String?, var ownerId: Long, val createdAt: Long) {
    val members = linkedSetOf(ownerId)
}

class Invite(val id: Long, val groupId: Long, val inviterId: Long, val userId: Long, val createdAt: Long)

class Story(val id: Long, val userId: Long, val type: String, val image: String?, val text: String?, val gradient: String?, val createdAt: Long) {
    /** Viewer id to the time of the first view. */
    val views = linkedMapOf<Long, Long>()
    val expiresAt get() = createdAt + DAY
}

class AiChat(val id: Long, val userId: Long, val modelId: Long, var title: String, val createdAt: Long) {
    var shareToken: String? = null
    val messages = mutableListOf<AiMessage>()
}

class AiMessage(val id: Long, val role: String, val content: String, val spent: Int, val createdAt: Long)

const val DAY = 24L * 60 * 60 * 1000

fun now(): Long = System.currentTimeMillis()

private val STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)

/** The server's time format: "yyyy-MM-dd HH:mm:ss" in UTC. */
fun stamp(millis: Long): String = STAMP.format(Instant.ofEpochMilli(millis))

fun pair(a: Long, b: Long) = if (a < b) a to b else b to a
