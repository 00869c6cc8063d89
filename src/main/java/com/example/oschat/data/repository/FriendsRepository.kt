/*
 * Wraps the friends and block endpoints of OurSocialApi in Kotlin Results for the people and
 * settings screens. Lists fail with the server's message or a fixed text; the actions succeed on
 * the envelope's flag alone and carry the server's message or a fixed confirmation.
 */
package com.example.oschat.data.repository

import com.example.oschat.data.api.BlockedUserDto
import com.example.oschat.data.api.FriendDto
import com.example.oschat.data.api.OurSocialApi

/** Holds only the injected api; every call goes to the server. */
class FriendsRepository(private val api: OurSocialApi) {

    /** [type] picks the list: "list", "requests" or "suggestions". */
    suspend fun getFriends(type: String): Result<List<FriendDto>> =
        apiData("Failed to load friends") { api.getFriends(type = type) }

    /** [action] is sent as given, e.g. "add", "accept", "decline", "cancel" or "unfriend". */
    suspend fun friendAction(userId: Long, action: String): Result<String> =
        apiAction("Failed to perform action", "Done") { api.friendAction(userId, action) }

    suspend fun blockUser(userId: Long): Result<String> =
        apiAction("Failed to block user", "User blocked") { api.blockUser(userId) }

    suspend fun unblockUser(userId: Long): Result<String> =
        apiAction("Failed to unblock user", "User unblocked") { api.unblockUser(userId) }

    suspend fun getBlockedUsers(): Result<List<BlockedUserDto>> =
        apiData("Failed to load blocked users") { api.getBlockedUsers() }
}
