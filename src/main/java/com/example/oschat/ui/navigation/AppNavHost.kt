/*
 * Assembles the app's single navigation graph and the state that drives it at startup. Every
 * launch enters a splash destination, where splashLaunchEffect receives setter lambdas that fill
 * maintenance and update state hoisted in AppNavHost and decide where navigation goes next. That
 * state is read by the maintenance destination and by the soft update dialog drawn over the graph.
 * Long-lived view models are created once here and passed to several destinations, so screens that
 * share one see the same data. A separate effect keyed on navTrigger can jump straight into a
 * conversation when a chat id and type are supplied from outside.
 */
package com.example.oschat.ui.navigation

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.example.OSChatApplication
import com.example.oschat.ui.ai.AiChatDetailScreen
import com.example.oschat.ui.ai.AiViewModel
import com.example.oschat.ui.auth.AuthViewModel
import com.example.oschat.ui.auth.ForgotPasswordScreen
import com.example.oschat.ui.auth.LoginScreen
import com.example.oschat.ui.auth.RegisterScreen
import com.example.oschat.ui.chats.ChatConversationScreen
import com.example.oschat.ui.chats.ChatConversationViewModel
import com.example.oschat.ui.chats.ChatsViewModel
import com.example.oschat.ui.chats.CreateGroupScreen
import com.example.oschat.ui.components.FloatingChatHeadOverlay
import com.example.oschat.ui.main.MainScreen
import com.example.oschat.ui.people.PeopleViewModel
import com.example.oschat.ui.people.SearchScreen
import com.example.oschat.ui.people.UserProfileScreen
import com.example.oschat.ui.settings.BlockedUsersScreen
import com.example.oschat.ui.settings.EditProfileScreen
import com.example.oschat.ui.settings.MembershipScreen
import com.example.oschat.ui.settings.SettingsViewModel
import com.example.oschat.ui.status.MaintenanceScreen
import com.example.ui.theme.MessengerBlue
import java.net.URLDecoder

/**
 * Defaults of 0L and blank strings mean no chat was requested; a caller asks for a jump by passing
 * a chat and raising navTrigger to a new positive value.
 */
@Composable
fun AppNavHost(
    app: OSChatApplication,
    navController: NavHostController = rememberNavController(),
    initialChatId: Long = 0L,
    initialChatType: String = "",
    initialChatName: String = "",
    navTrigger: Long = 0L
) {
    // ViewModels shared across destinations
    val authViewModel = remember { AuthViewModel(app.authRepository) }
    // These use plain remember rather than a ViewModelStore, so they live only while AppNavHost
    // stays in composition and are rebuilt if it leaves and re-enters.
    val chatsViewModel = remember { ChatsViewModel(app.messengerRepository, app.storiesRepository, app.sessionManager) }
    val peopleViewModel = remember { PeopleViewModel(app.friendsRepository, app.messengerRepository) }
    val aiViewModel = remember { AiViewModel(app.aiRepository) }
    val settingsViewModel = remember { SettingsViewModel(app.authRepository, app.usersRepository, app.membershipRepository, app.friendsRepository, app.sessionManager, app.feedRepository, app.appStatusRepository) }

    // Maintenance and update status
    var maintenanceMessage by remember { mutableStateOf<String?>(null) }
    // Splash callbacks write these values, and the maintenance screen and update dialog read them.
    // Maintenance sets isForceUpdate back to false, so a later maintenance shows its message.
    var isForceUpdate by remember { mutableStateOf(false) }
    var updateLatestVersion by remember { mutableStateOf<String?>(null) }
    var updateUrl by remember { mutableStateOf<String?>(null) }
    var showSoftUpdateDialog by remember { mutableStateOf(false) }

    // Captured here so the dialog's click handler can start an activity outside composition.
    val context = LocalContext.current

    // Opens the initial chat whenever navTrigger changes and the user is logged in
    LaunchedEffect(navTrigger) {
        // navTrigger > 0 skips the default value, and the id and type checks drop incomplete
        // requests. For example, navTrigger 0→1 with id 42 and type "dm" opens that chat, while
        // passing the same trigger value again does nothing because the effect key has not
        // changed.
        if (navTrigger > 0 && initialChatId > 0 && initialChatType.isNotBlank()) {
            // When no user is logged in the request is dropped, and this effect does not run again
            // until navTrigger changes.
            if (app.sessionManager.isLoggedIn()) {
                // A blank name falls back to "Chat" so the route always has a name segment.
                navController.navigate(Screen.ChatConversation.createRoute(initialChatType, initialChatId, initialChatName.ifBlank { "Chat" })) {
                    // launchSingleTop reuses the destination if this exact route is already on
                    // top, so repeated triggers do not stack copies.
                    launchSingleTop = true
                }
            }
        }
    }

    // Children are layered in order: the graph first, then the chat-head overlay, then the dialog,
    // so later ones draw above earlier ones.
    Box(modifier = Modifier.fillMaxSize()) {
        // Because Splash is the start destination, the startup checks run before any other screen
        // appears.
        NavHost(
            navController = navController,
            startDestination = Screen.Splash.route
        ) {
            // Splash screen running the startup and update checks
            composable(Screen.Splash.route) {
                // Keyed on Unit, so the effect runs once each time a splash entry enters
                // composition. Returning through the maintenance retry creates a new entry and
                // runs the checks again.
                LaunchedEffect(Unit) {
                    // The state is passed as setter lambdas, so the checks can update AppNavHost
                    // state without owning it.
                    splashLaunchEffect(
                        app = app,
                        initialChatId = initialChatId,
                        initialChatType = initialChatType,
                        navController = navController,
                        initialChatName = initialChatName,
                        setForceUpdate = { force -> isForceUpdate = force },
                        setMaintenanceMessage = { msg -> maintenanceMessage = msg },
                        setUpdateLatestVersion = { ver -> updateLatestVersion = ver },
                        setUpdateUrl = { url -> updateUrl = url },
                        setShowSoftUpdateDialog = { show -> showSoftUpdateDialog = show }
                    )
                }

                // Loading spinner while the checks run
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colorScheme.background),
                    contentAlignment = Alignment.Center
                ) {
                    // The spinner is the only visible content while the checks run.
                    CircularProgressIndicator(color = MessengerBlue)
                }
            }

            // Maintenance / force update screen
            composable(Screen.Maintenance.route) {
                // Shows whatever maintenance message, force-update flag, version and URL the
                // splash checks last stored.
                MaintenanceScreen(
                    message = maintenanceMessage,
                    isForceUpdate = isForceUpdate,
                    latestVersion = updateLatestVersion,
                    downloadUrl = updateUrl,
                    onRetry = {
                        navController.navigate(Screen.Splash.route) {
                            // Removing Maintenance from the back stack means Back from the new
                            // splash cannot return to the stale maintenance screen.
                            popUpTo(Screen.Maintenance.route) { inclusive = true }
                        }
                    }
                )
            }

            // Authentication flow
            composable(Screen.Login.route) {
                // On success, threads and profile data are refreshed before navigating so Main
                // opens with current data. Popping Login inclusively leaves Main as the root, so
                // Back exits instead of returning to login. clearState runs before register and
                // forgot-password because all three screens share authViewModel and would
                // otherwise show its previous state.
                LoginScreen(
                    vm = authViewModel,
                    onLoginOk = {
                        chatsViewModel.refreshThreads()
                        settingsViewModel.loadProfileAndMembership()
                        navController.navigate(Screen.Main.route) { popUpTo(Screen.Login.route) { inclusive = true } }
                    },
                    goRegister = {
                        authViewModel.clearState()
                        navController.navigate(Screen.Register.route)
                    },
                    goForgot = {
                        authViewModel.clearState()
                        navController.navigate(Screen.ForgotPassword.route)
                    }
                )
            }
            composable(Screen.Register.route) {
                // Registration finishes the same way as login, popping Register inclusively.
                // goLogin just pops, because Register was pushed on top of Login.
                RegisterScreen(
                    vm = authViewModel,
                    onRegistered = {
                        chatsViewModel.refreshThreads()
                        settingsViewModel.loadProfileAndMembership()
                        navController.navigate(Screen.Main.route) { popUpTo(Screen.Register.route) { inclusive = true } }
                    },
                    goLogin = { navController.popBackStack() }
                )
            }
            composable(Screen.ForgotPassword.route) {
                // Shares authViewModel with login, and is reached only after login's goForgot has
                // cleared its state.
                ForgotPasswordScreen(
                    vm = authViewModel,
                    goLogin = { navController.popBackStack() }
                )
            }

            // Main screen
            composable(Screen.Main.route) {
                // Receives the four shared view models. Each callback pushes a new destination on
                // top of Main, so Back from any of them returns here.
                MainScreen(
                    chatsViewModel = chatsViewModel,
                    peopleViewModel = peopleViewModel,
                    aiViewModel = aiViewModel,
                    settingsViewModel = settingsViewModel,
                    onOpenChat = { type, id, name ->
                        navController.navigate(Screen.ChatConversation.createRoute(type, id, name))
                    },
                    onCreateGroup = {
                        navController.navigate(Screen.CreateGroup.route)
                    },
                    onViewProfile = { username ->
                        navController.navigate(Screen.UserProfile.createRoute(username))
                    },
                    onOpenSearch = {
                        navController.navigate(Screen.Search.route)
                    },
                    onOpenAiDetail = { chatId ->
                        navController.navigate(Screen.AiChatDetail.createRoute(chatId))
                    },
                    onOpenEditProfile = {
                        navController.navigate(Screen.EditProfile.route)
                    },
                    onOpenMembership = {
                        navController.navigate(Screen.Membership.route)
                    },
                    onOpenBlocked = {
                        navController.navigate(Screen.BlockedUsers.route)
                    },
                    onLogout = {
                        navController.navigate(Screen.Login.route) {
                            // Popping Main inclusively stops Back on the login screen from
                            // returning to the signed-in UI.
                            popUpTo(Screen.Main.route) { inclusive = true }
                        }
                    }
                )
            }

            // Conversation
            composable(
                route = Screen.ChatConversation.route,
                arguments = listOf(
                    navArgument("chatType") { type = NavType.StringType },
                    navArgument("targetId") { type = NavType.LongType },
                    navArgument("name") { type = NavType.StringType }
                )
            ) { backStackEntry ->
                val chatType = backStackEntry.arguments?.getString("chatType") ?: "dm"
                // Bundle.getLong returns 0 for a missing key, so the 0L fallback only applies when
                // the whole argument bundle is null.
                val targetId = backStackEntry.arguments?.getLong("targetId") ?: 0L
                val rawName = backStackEntry.arguments?.getString("name") ?: "Chat"
                // The name is decoded as URL-encoded UTF-8, so "Team%20A" becomes "Team A" and a
                // "+" becomes a space. If decoding throws on a malformed escape, the raw text is
                // shown instead.
                val name = try { URLDecoder.decode(rawName, "UTF-8") } catch (e: Exception) { rawName }

                // Keyed on chatType and targetId but not name, so each chat gets its own view
                // model. A different name for the same chat keeps the existing view model and its
                // original name.
                val chatViewModel = remember(chatType, targetId) {
                    ChatConversationViewModel(
                        chatType,
                        targetId,
                        name,
                        app.messengerRepository,
                        app.sessionManager,
                        app.usersRepository,
                        app.membershipRepository,
                        app.aiRepository
                    )
                }

                ChatConversationScreen(
                    vm = chatViewModel,
                    onBack = { navController.popBackStack() },
                    onViewProfile = { username ->
                        navController.navigate(Screen.UserProfile.createRoute(username))
                    },
                    onOpenUpgrade = {
                        navController.navigate(Screen.Membership.route)
                    }
                )
            }

            // Create group form
            composable(Screen.CreateGroup.route) {
                // After a group is created, threads are refreshed and CreateGroup is popped before
                // the conversation is pushed, so Back from the new chat skips the form. The
                // callback order is (id, name, type), while createRoute takes (type, id, name).
                CreateGroupScreen(
                    repo = app.messengerRepository,
                    onBack = { navController.popBackStack() },
                    onGroupCreated = { id, name, type ->
                        chatsViewModel.refreshThreads()
                        navController.popBackStack() // pops create group
                        navController.navigate(Screen.ChatConversation.createRoute(type, id, name))
                    }
                )
            }

            // Search
            composable(Screen.Search.route) {
                // Threads and profiles opened from search are pushed above it, so Back returns to
                // the search results.
                SearchScreen(
                    repo = app.usersRepository,
                    onBack = { navController.popBackStack() },
                    onOpenThread = { type, id, name ->
                        navController.navigate(Screen.ChatConversation.createRoute(type, id, name))
                    },
                    onViewProfile = { username ->
                        navController.navigate(Screen.UserProfile.createRoute(username))
                    }
                )
            }

            // User profile
            composable(
                route = Screen.UserProfile.route,
                arguments = listOf(
                    navArgument("username") { type = NavType.StringType }
                )
            ) { backStackEntry ->
                val username = backStackEntry.arguments?.getString("username") ?: ""
                // A missing username becomes an empty string and is still passed to the profile
                // screen.
                UserProfileScreen(
                    username = username,
                    usersRepository = app.usersRepository,
                    friendsRepository = app.friendsRepository,
                    onNavigateBack = { navController.popBackStack() },
                    onNavigateToChat = { type, id, name ->
                        navController.navigate(Screen.ChatConversation.createRoute(type, id, name))
                    }
                )
            }

            // AI chat detail
            composable(
                route = Screen.AiChatDetail.route,
                arguments = listOf(
                    navArgument("chatId") { type = NavType.LongType }
                )
            ) { backStackEntry ->
                val chatId = backStackEntry.arguments?.getLong("chatId") ?: 0L
                // Reuses the same aiViewModel as Main's AI tab, so the detail view and the list
                // share state. A missing chatId arrives as 0.
                AiChatDetailScreen(
                    chatId = chatId,
                    vm = aiViewModel,
                    onBack = { navController.popBackStack() }
                )
            }

            // Profile editor
            composable(Screen.EditProfile.route) {
                // Edit, membership and blocked screens all share settingsViewModel with Main, so
                // changes made here are already present when the user navigates back.
                EditProfileScreen(
                    vm = settingsViewModel,
                    onBack = { navController.popBackStack() }
                )
            }

            // Membership
            composable(Screen.Membership.route) {
                // Also reached from a conversation's upgrade action, and Back then returns to that
                // chat.
                MembershipScreen(
                    vm = settingsViewModel,
                    onBack = { navController.popBackStack() }
                )
            }

            // Blocked users
            composable(Screen.BlockedUsers.route) {
                // Uses the same settingsViewModel instance, so the blocked list is shared with the
                // settings tab.
                BlockedUsersScreen(
                    vm = settingsViewModel,
                    onBack = { navController.popBackStack() }
                )
            }
        }

        // Floating chat heads shown over every screen
        FloatingChatHeadOverlay(onExpand = { chatType, chatId, chatName ->
            navController.navigate(Screen.ChatConversation.createRoute(chatType, chatId, chatName))
        })

        // Soft update dialog
        if (showSoftUpdateDialog) {
            // Appears only after the splash checks set showSoftUpdateDialog. A non-blank version
            // is appended to the title, for example "2.3" gives "New Update Available (v2.3)".
            // Both buttons and outside taps close it.
            AlertDialog(
                onDismissRequest = { showSoftUpdateDialog = false },
                title = { Text(text = "New Update Available" + if (!updateLatestVersion.isNullOrBlank()) " (v${updateLatestVersion})" else "", fontWeight = FontWeight.Bold) },
                text = { },
                confirmButton = {
                    Button(
                        onClick = {
                            showSoftUpdateDialog = false
                            val openUrl = updateUrl?.takeIf { it.isNotBlank() } ?: "https://updates.example/app/download"
                            try {
                                // A null or blank stored URL falls back to the built-in address.
                                // Any exception while starting the viewer, such as no app handling
                                // ACTION_VIEW, is caught and ignored, and the dialog has already
                                // been closed by then.
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(openUrl)))
                            } catch (e: Exception) { }
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = MessengerBlue)
                    ) { }
                },
                dismissButton = {
                    TextButton(onClick = { showSoftUpdateDialog = false }) { }
                }
            )
        }
    }
}
