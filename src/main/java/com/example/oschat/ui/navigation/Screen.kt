/*
 * Lists every navigation destination with its route pattern. Routes with placeholders offer
 * createRoute, which fills them with concrete values.
 */
package com.example.oschat.ui.navigation

import java.net.URLEncoder

sealed class Screen(val route: String) {
    object Splash : Screen("splash")
    object Login : Screen("login")
    object Register : Screen("register")
    object ForgotPassword : Screen("forgot_password")
    object ResetPassword : Screen("reset_password")
    object Main : Screen("main")
    object ChatConversation : Screen("chat/{chatType}/{targetId}/{name}") {
        fun createRoute(chatType: String, targetId: Long, name: String): String {
            // The name is URL-encoded so a slash cannot split the route: "A/B" becomes "A%2FB".
            // URLEncoder also turns spaces into "+".
            val encodedName = URLEncoder.encode(name, "UTF-8")
            return "chat/$chatType/$targetId/$encodedName"
        }
    }
    object CreateGroup : Screen("create_group")
    object Search : Screen("search")
    object UserProfile : Screen("profile/{username}") {
        fun createRoute(username: String) = "profile/$username"
    }
    object EditProfile : Screen("edit_profile")
    object BlockedUsers : Screen("blocked_users")
    object AiChatDetail : Screen("ai_chat/{chatId}") {
        /**
         * Fills the chatId placeholder with the number, so 42 gives "ai_chat/42".
         */
        fun createRoute(chatId: Long) = "ai_chat/$chatId"
    }
    object GroupInvites : Screen("group_invites")
    object Membership : Screen("membership")
    object Maintenance : Screen("maintenance")
}
