/*
 * Blocks the profile's user; success shows a notice and leaves the screen, while failure shows the
 * error and stays.
 */
package com.example.oschat.ui.people

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.oschat.data.api.UserDto
import com.example.oschat.data.repository.FriendsRepository

internal suspend fun blockUserAction(
    friendsRepository: FriendsRepository,
    userProfile: MutableState<UserDto?>,
    context: Context,
    onNavigateBack: () -> Unit
) {
    // Requires a loaded profile: a null userProfile value throws here, before any request is sent.
    val id = userProfile.value!!.id
    friendsRepository.blockUser(id)
        .onSuccess {
            Toast.makeText(context, "User blocked", Toast.LENGTH_SHORT).show()
            onNavigateBack()
        }
        .onFailure { Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show() }
}
