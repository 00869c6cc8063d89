/*
 * Forwards a username to the supplied profile navigation callback, unchanged.
 */
package com.example.oschat.ui.chats

internal class ProfileNavigator(
    private val onNavigateToProfile: (String) -> Unit,
) : (String) -> Unit {
    override fun invoke(username: String) {
        onNavigateToProfile(username)
    }
}
