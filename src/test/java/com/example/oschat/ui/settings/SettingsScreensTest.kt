/*
 * The profile editor, membership and blocked-users screens with the real SettingsViewModel against
 * the stand-in: a field saved and read back, an avatar uploaded, an e-mail change refused without
 * the password, a purchase refused as unpaid, and a user unblocked.
 */
package com.example.oschat.ui.settings

import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.app.ActivityOptionsCompat
import com.example.oschat.testutil.StubTest
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest : StubTest() {

    // Remembered scopes resume on the main thread, as in the app, not on the network thread.
    @get:Rule
    val compose = createComposeRule(Dispatchers.Main)

    /**
     * Each call builds a new view model from the app object's repositories and session manager, so
     * every test starts without state left from another.
     */
    private fun settingsViewModel() = SettingsViewModel(
        app.authRepository, app.usersRepository, app.membershipRepository, app.friendsRepository,
        app.sessionManager, app.feedRepository, app.appStatusRepository
    )

    /**
     * True when any node has this text; no node or several nodes give no error, so it can be
     * polled.
     */
    private fun shows(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun profileFieldIsSavedAndReadBack() {
        registerUser()
        val vm = settingsViewModel()
        // Set by the close callback. The wait needs both this flag and the reloaded field value,
        // so a close that stores nothing still fails.
        var closed = false
        compose.setContent { EditProfileScreen(vm) { closed = true } }
        // The tag is built from the field's label. performTextReplacement clears whatever the
        // loaded profile put in the field before typing.
        compose.onNodeWithTag("edit_About me").performScrollTo().performTextReplacement("Likes green tea")
        compose.onNodeWithTag("edit_save_btn").performScrollTo().performClick()
        compose.waitUntil(10_000) { compose.waitForIdle(); closed && vm.uiState.value.user?.about_me == "Likes green tea" }
    }

    @Test
    fun avatarIsUploaded() {
        registerUser()
        val vm = settingsViewModel()
        // A small file in the app's cache directory serves as the picked image. Its file Uri is
        // what the fake registry below hands back.
        val picked = File(app.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -32)) }
        // The picker answers at once with the file above.
        val registryOwner = object : ActivityResultRegistryOwner {
            // onLaunch ignores the contract and input, so whatever picker contract the screen
            // uses, it gets this Uri at once. The result is dispatched under the request code the
            // registry assigned, which feeds the launcher's callback without any activity.
            override val activityResultRegistry = object : ActivityResultRegistry() {
                override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                    dispatchResult(requestCode, Uri.fromFile(picked))
                }
            }
        }
        // Providing the owner through the composition local makes the screen's launcher register
        // with the fake registry instead of looking for an activity's.
        compose.setContent {
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides registryOwner) { EditProfileScreen(vm) {} }
        }
        compose.onNodeWithTag("edit_avatar_btn").performClick()
        // displayAvatar becoming non-null in the view model's user is taken as the upload having
        // finished and the profile having reloaded.
        compose.waitUntil(10_000) { compose.waitForIdle(); vm.uiState.value.user?.displayAvatar != null }
    }

    @Test
    fun emailChangeWithoutPasswordIsRefused() {
        registerUser()
        // Only the new address is typed. The current-password field stays empty, so the screen
        // must show its refusal message within five seconds.
        compose.setContent { EditProfileScreen(settingsViewModel()) {} }
        compose.onNodeWithTag("edit_new_email").performScrollTo().performTextInput("new@example.test")
        compose.onNodeWithTag("edit_change_email_btn").performScrollTo().performClick()
        compose.waitUntil(5_000) { shows("New email and current password are required") }
    }

    @Test
    fun purchaseIsRefusedAsUnpaid() {
        registerUser()
        val vm = settingsViewModel()
        compose.setContent { MembershipScreen(vm) {} }
        // The buy buttons stay disabled until the whole membership load has finished.
        compose.waitUntil(10_000) { compose.waitForIdle(); shows("Silver") && !vm.uiState.value.isLoading }
        compose.onNodeWithTag("buy_silver").performScrollTo().performClick()
        // The expected text contains the price 500 and the new account's balance 0. The match is
        // exact, so a change to either number breaks this wait.
        compose.waitUntil(10_000) { shows("Not enough Dhahab: this costs 500 and your balance is 0") }
        // assertNotEquals(true, …) also passes when membership or active is null, so a missing
        // membership counts as not bought.
        assertNotEquals(true, vm.uiState.value.membership?.active)
    }

    @Test
    fun blockedUserIsUnblocked() {
        val other = registerUser()
        registerUser()
        // The block is made directly through the repository before the screen is composed, so the
        // blocked user must appear in the screen's first load.
        runBlocking { app.friendsRepository.blockUser(other.id) }.getOrThrow()
        compose.setContent { BlockedUsersScreen(settingsViewModel()) {} }
        compose.waitUntil(10_000) { shows("@${other.username}") }
        // Each row's unblock button is tagged with that user's id, which is how the test picks
        // this row.
        compose.onNodeWithTag("unblock_${other.id}").performClick()
        // The empty-list text is the sign that the unblock went through and the list was loaded
        // again.
        compose.waitUntil(10_000) { shows("No blocked users") }
    }
}
