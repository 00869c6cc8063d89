/*
 * Chooses where startup leads after the splash screen. It first asks the status repository about
 * this app. Maintenance or a required update fills the shared state and ends on the maintenance
 * screen. An available update only raises the dialog flag. Then the session picks Main, possibly
 * followed by a chat, or Login. Each first navigation pops Splash, so Back cannot return to it.
 */
package com.example.oschat.ui.navigation

import androidx.navigation.NavHostController
import com.example.OSChatApplication

internal suspend fun splashLaunchEffect(
    app: OSChatApplication,
    initialChatId: Long,
    initialChatType: String,
    navController: NavHostController,
    initialChatName: String,
    setForceUpdate: (Boolean) -> Unit,
    setMaintenanceMessage: (String?) -> Unit,
    setUpdateLatestVersion: (String?) -> Unit,
    setUpdateUrl: (String?) -> Unit,
    setShowSoftUpdateDialog: (Boolean) -> Unit
) {
    val statusResult = app.appStatusRepository.checkAppStatus("oschat")
    // This block runs only on a successful result. On failure, routing depends on login state
    // alone. The update link falls back from update_url to download_page to a fixed page, skipping
    // blank values.
    statusResult.onSuccess { status ->
        val resolvedUpdateUrl = status.update_url?.takeIf { it.isNotBlank() }
            ?: status.download_page?.takeIf { it.isNotBlank() }
            ?: "https://downloads.example/app/oschat"

        // Maintenance is tested first, so it wins even when an update is also required.
        when {
            status.maintenance -> {
                setForceUpdate(false)
                setMaintenanceMessage(status.maintenance_message)
                navController.navigate(Screen.Maintenance.route) {
                    popUpTo(Screen.Splash.route) { inclusive = true }
                }
                return
            }

            status.update_required -> {
                setForceUpdate(true)
                setUpdateLatestVersion(status.latest_version)
                setUpdateUrl(resolvedUpdateUrl)
                // Cleared so no earlier maintenance text stays set alongside the forced update.
                setMaintenanceMessage(null)
                navController.navigate(Screen.Maintenance.route) {
                    popUpTo(Screen.Splash.route) { inclusive = true }
                }
                return
            }

            // There is no return here, so after the flag is set, normal navigation below still
            // runs.
            status.update_available -> {
                setUpdateLatestVersion(status.latest_version)
                setUpdateUrl(resolvedUpdateUrl)
                setShowSoftUpdateDialog(true)
            }
        }
    }

    // Check if logged in
    if (app.sessionManager.isLoggedIn()) {
        // A chat opens only when the id is positive and the type is non-blank. Main is navigated
        // to first, so it stays beneath the chat on the back stack. A blank name becomes "Chat".
        if (initialChatId > 0 && initialChatType.isNotBlank()) {
            navController.navigate(Screen.Main.route) {
                popUpTo(Screen.Splash.route) { inclusive = true }
            }
            navController.navigate(
                Screen.ChatConversation.createRoute(initialChatType, initialChatId, initialChatName.ifBlank { "Chat" })
            )
        } else {
            navController.navigate(Screen.Main.route) {
                popUpTo(Screen.Splash.route) { inclusive = true }
            }
        }
    } else {
        navController.navigate(Screen.Login.route) {
            popUpTo(Screen.Splash.route) { inclusive = true }
        }
    }
}
