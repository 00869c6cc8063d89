/*
 * Turns the profile's friendship status into one friend action and sends it through the friends
 * repository. Success shows a short notice and reloads the profile through refreshProfile, and
 * failure shows the error message.
 */
package com.example.oschat.ui.people

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.oschat.data.api.UserDto
import com.example.oschat.data.repository.FriendsRepository
import com.example.oschat.data.repository.UsersRepository
import kotlinx.coroutines.CoroutineScope

internal suspend fun toggleFriendAction(
    isFriend: Boolean,
    isPending: Boolean,
    friendsRepository: FriendsRepository,
    user: UserDto,
    context: Context,
    scope: CoroutineScope,
    usersRepository: UsersRepository,
    username: String?,
    isLoading: MutableState<Boolean>,
    userProfile: MutableState<UserDto?>
) {
    // Friends get removed, pending requests get cancelled, anyone else gets a request
    val action = when {
        // isFriend is checked first, so a caller passing both flags as true gets "unfriend", not
        // "cancel".
        isFriend -> "unfriend"
        isPending -> "cancel"
        else -> "add"
    }
    friendsRepository.friendAction(user.id, action)
        .onSuccess {
            Toast.makeText(context, "Friend updated", Toast.LENGTH_SHORT).show()
            // The scope, loading flag and profile state are only passed on to refreshProfile here.
            refreshProfile(scope, usersRepository, username, isLoading, userProfile, context)
        }
        .onFailure { Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show() }
}
