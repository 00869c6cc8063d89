/*
 * Shows one user's public profile, looked up by username, and offers the friend, message, report
 * and block actions for it. All screen state lives in remembered Compose state: the loaded
 * UserDto, a loading flag and two dialog flags. refreshProfile fills that state from
 * usersRepository; it runs when the username changes and again after each successful friend
 * action, so the buttons always follow the latest friendship_status. The report and block dialogs
 * are composed after the Scaffold and read user directly, so each is guarded by a non-null check.
 * A successful block also calls onNavigateBack.
 */
package com.example.oschat.ui.people

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material.icons.filled.Report
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.oschat.data.api.UserDto
import com.example.oschat.data.repository.FriendsRepository
import com.example.oschat.data.repository.UsersRepository
import com.example.oschat.ui.components.ReportSafetyDialog
import com.example.oschat.ui.components.UserAvatar
import com.example.oschat.ui.components.resolveMediaUrl
import com.example.ui.theme.ErrorRed
import com.example.ui.theme.MessengerBlue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Callers supply both repositories and two navigation callbacks. onNavigateToChat is called with
 * the conversation kind, the user's numeric id and their display name, in that order.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserProfileScreen(
    username: String,
    usersRepository: UsersRepository,
    friendsRepository: FriendsRepository,
    onNavigateBack: () -> Unit,
    onNavigateToChat: (String, Long, String) -> Unit
) {
    // The context is captured during composition so the Toasts raised later inside coroutines have
    // one to use.
    val context = LocalContext.current
    // Coroutines launched from this scope are cancelled when the screen leaves composition, which
    // stops any profile, friend or block request still running.
    val scope = rememberCoroutineScope()
    // A null value means no profile has loaded yet, or the first load failed; in that case the
    // body draws nothing once loading ends.
    val userProfile = remember { mutableStateOf<UserDto?>(null) }
    val user by userProfile
    // This starts as true so the first frame shows the spinner rather than an empty body before
    // LaunchedEffect runs.
    val isLoadingState = remember { mutableStateOf(true) }
    val isLoading by isLoadingState
    var showBlockDialog by remember { mutableStateOf(false) }
    var showReportDialog by remember { mutableStateOf(false) }

    // The effect is keyed on username. Opening a different profile in the same composition reloads
    // it, while plain recompositions with the same username do not.
    LaunchedEffect(username) {
        refreshProfile(scope, usersRepository, username, isLoadingState, userProfile, context)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = user?.displayName ?: username, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    if (user != null && user?.is_own != true) {
                        IconButton(
                            onClick = { showReportDialog = true },
                            modifier = Modifier.testTag("profile_report_btn")
                        ) {
                            Icon(imageVector = Icons.Default.Report, contentDescription = "Report")
                        }
                        IconButton(
                            onClick = { showBlockDialog = true },
                            modifier = Modifier.testTag("profile_block_btn")
                        ) {
                            Icon(
                                imageVector = Icons.Default.Block,
                                contentDescription = "Block",
                                tint = Color.Red
                            )
                        }
                    }
                }
            )
        }
    ) { paddingValues ->
        if (isLoading) {
            // The spinner covers the whole content area during loading, including reloads after
            // friend actions, so the profile briefly disappears each time.
            Box(
                modifier = Modifier.fillMaxSize().padding(paddingValues),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = MessengerBlue)
            }
        } else if (user != null) {
            // user is a delegated state property, so Kotlin cannot smart-cast it. Taking a local
            // copy gives the rest of the layout one stable, non-null snapshot.
            val u = user!!
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .verticalScroll(rememberScrollState())
            ) {
                // Top Layout: Cover + Profile Photo overlapping
                Box(modifier = Modifier.fillMaxWidth().height(180.dp)) {
                    // When the resolved cover URL is null or blank, a tinted placeholder fills the
                    // 180 dp header instead of an image.
                    val coverUrl = resolveMediaUrl(u.cover)
                    if (!coverUrl.isNullOrBlank()) {
                        AsyncImage(
                            model = coverUrl,
                            contentDescription = "Cover",
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                    } else {
                        // The placeholder is MessengerBlue at 20% alpha, so the header keeps its
                        // height and colour when there is no cover.
                        Box(modifier = Modifier.fillMaxSize().background(MessengerBlue.copy(alpha = 0.2f)))
                    }

                    // Overlapping Avatar Circle
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .offset(x = 20.dp, y = 44.dp)
                    ) {
                        // The avatar is bottom-aligned in the 180 dp header and pushed 44 dp down,
                        // so it spans 136 to 224 dp and half of its 88 dp hangs below the cover.
                        UserAvatar(
                            u.displayAvatar,
                            u.displayName,
                            size = 88.dp
                        )
                    }
                }

                // The 50 dp spacer starts the text at 230 dp, which is 6 dp below the bottom of
                // the overhanging avatar. Changing the offset or the avatar size means adjusting
                // this value too.
                Spacer(modifier = Modifier.height(50.dp))

                Column(modifier = Modifier.padding(horizontal = 20.dp)) {
                    Text(text = u.displayName, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Text(text = "@${u.username}", fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)

                    // The spacer sits inside the check, so a missing or blank about_me leaves no
                    // empty gap. The country line below follows the same pattern.
                    if (!u.about_me.isNullOrBlank()) {
                        Spacer(modifier = Modifier.height(12.dp))
                        Text(text = u.about_me, fontSize = 14.sp, lineHeight = 20.sp)
                    }

                    if (!u.country.isNullOrBlank()) {
                        Spacer(modifier = Modifier.height(6.dp))
                        Text(text = "📍 ${u.country}", fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }

                    Spacer(modifier = Modifier.height(18.dp))

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(32.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Column {
                            // Counts the server leaves null are shown as 0 rather than hidden.
                            // Followers are handled the same way.
                            Text(text = (u.friend_count ?: 0).toString(), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            Text(text = "Friends", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                        Column {
                            Text(text = (u.follower_count ?: 0).toString(), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            Text(text = "Followers", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }

                    Spacer(modifier = Modifier.height(24.dp))

                    // The message and friend buttons and the report link are shown only on other
                    // people's profiles, the same rule the toolbar uses.
                    if (u.is_own != true) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // A friendship_status of 1 means friends and 0 means a pending
                            // request. Any other value, including null, falls through to the Add
                            // Friend case.
                            val isFriend = u.friendship_status == 1
                            val isPending = u.friendship_status == 0

                            // A direct message is opened with the kind "dm", keyed by the user's
                            // numeric id, and the display name is passed for the chat title.
                            Button(
                                onClick = { onNavigateToChat("dm", u.id, u.displayName) },
                                modifier = Modifier.weight(1f).testTag("profile_message_btn"),
                                shape = RoundedCornerShape(20.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = MessengerBlue)
                            ) {
                                Text(text = "Message")
                            }

                            OutlinedButton(
                                onClick = {
                                    scope.launch {
                                        // isFriend and isPending were captured when this
                                        // composition ran. The click therefore acts on the status
                                        // that was on screen when the button was drawn.
                                        // Friends are unfriended, a pending request is cancelled
                                        // and anyone else gets a request, all by numeric id.
                                        // After a successful request, a Toast confirms it and
                                        // the profile reloads, so the button label follows
                                        // whatever friendship_status comes back.
                                        toggleFriendAction(
                                            isFriend, isPending, friendsRepository, u, context, scope,
                                            usersRepository, username, isLoadingState, userProfile
                                        )
                                    }
                                },
                                modifier = Modifier.weight(1f).testTag("profile_friend_btn"),
                                shape = RoundedCornerShape(20.dp)
                            ) {
                                // A pending request still shows the add icon; only the label
                                // changes, to "Requested".
                                val icon = if (isFriend) Icons.Default.PersonRemove else Icons.Default.PersonAdd
                                val label = if (isFriend) "Unfriend" else if (isPending) "Requested" else "Add Friend"
                                Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(18.dp))
                                Spacer(modifier = Modifier.width(6.dp))
                                Text(text = label)
                            }
                        }

                        Spacer(modifier = Modifier.height(12.dp))
                        // This link opens the same report dialog as the toolbar's Report icon. It
                        // gives a second way in from the profile body.
                        TextButton(
                            onClick = { showReportDialog = true },
                            modifier = Modifier.align(Alignment.CenterHorizontally)
                        ) {
                            Icon(
                                imageVector = Icons.Default.Flag,
                                contentDescription = null,
                                modifier = Modifier.size(16.dp),
                                tint = ErrorRed
                            )
                            Spacer(modifier = Modifier.width(6.dp))
                            Text(text = "Report or Block @${u.username}", color = ErrorRed, fontSize = 13.sp)
                        }
                    }
                }
            }
        }
    }

    // Both dialogs are composed outside the Scaffold, so they overlay the whole screen. The user
    // != null guard means every user!! inside refers to a loaded profile.
    if (showReportDialog && user != null) {
        // The report is filed against the user's numeric id under the content type "user". The
        // reason and details come from whatever the dialog collects.
        ReportSafetyDialog(
            contentType = "user",
            contentId = user!!.id,
            contentLabel = "@${user!!.username}",
            onReport = { reason, details ->
                usersRepository.submitReport("user", user!!.id, reason, details)
            },
            onDismiss = { showReportDialog = false }
        )
    }

    if (showBlockDialog && user != null) {
        // Dismissing the dialog, either by tapping outside or pressing Cancel, only clears the
        // flag and sends no request.
        AlertDialog(
            onDismissRequest = { showBlockDialog = false },
            title = { Text(text = "Block ${user!!.displayName}?") },
            text = { Text(text = "They won't be able to see your timeline posts or send you messages. You can unblock them at any time.") },
            confirmButton = {
                Button(
                    onClick = {
                        showBlockDialog = false
                        scope.launch {
                            // The flag is cleared before the coroutine starts, so the dialog
                            // closes at once. On success a Toast is shown and the screen leaves
                            // through onNavigateBack; on failure it stays open and shows the error
                            // message.
                            blockUserAction(friendsRepository, userProfile, context, onNavigateBack)
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Red)
                ) {
                    Text(text = "Block")
                }
            },
            dismissButton = {
                TextButton(onClick = { showBlockDialog = false }) {
                    Text(text = "Cancel")
                }
            }
        )
    }
}

/**
 * Reloads the public profile into userProfile, showing the loading state while the request runs.
 * On failure, userProfile keeps whatever it held before. A failed refresh after a good load
 * therefore leaves the older profile on screen and only shows a Toast.
 */
internal fun refreshProfile(
    scope: CoroutineScope,
    usersRepository: UsersRepository,
    username: String?,
    isLoading: MutableState<Boolean>,
    userProfile: MutableState<UserDto?>,
    context: Context
) {
    scope.launch {
        isLoading.value = true
        usersRepository.getPublicProfile(username.orEmpty()).onSuccess {
            userProfile.value = it
        }.onFailure { e ->
            Toast.makeText(context, e.message ?: "Failed to load profile", Toast.LENGTH_SHORT).show()
        }
        // This runs after either the success or the failure branch, so the spinner always
        // clears once the request ends.
        isLoading.value = false
    }
}
