/*
 * Holds the settings screen's state in one StateFlow and changes it in response to user actions
 * and repository results. Each action follows the same shape: it launches a coroutine in
 * viewModelScope, optionally sets isLoading and clears old messages, awaits one repository call,
 * and copies the result into a new SettingsUiState, either as data or as message/errorMessage.
 * Several actions then refresh related data by calling loaders such as loadProfileAndMembership or
 * loadActiveDevices. Those loaders start their own coroutines and are not awaited. Local
 * preferences such as theme, dynamic color and notifications are written to sessionManager and
 * mirrored into the state.
 */
package com.example.oschat.ui.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.oschat.data.api.UpdateProfileRequest
import com.example.oschat.data.local.SessionManager
import com.example.oschat.data.repository.AppStatusRepository
import com.example.oschat.data.repository.AuthRepository
import com.example.oschat.data.repository.FeedRepository
import com.example.oschat.data.repository.FriendsRepository
import com.example.oschat.data.repository.MembershipRepository
import com.example.oschat.data.repository.UsersRepository
import com.example.oschat.service.ChatHeadManager
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The feed and app-status repositories are optional. The two methods that need them return without
 * doing anything when they are null.
 */
class SettingsViewModel(
    private val authRepository: AuthRepository,
    private val usersRepository: UsersRepository,
    private val membershipRepository: MembershipRepository,
    private val friendsRepository: FriendsRepository,
    private val sessionManager: SessionManager,
    private val feedRepository: FeedRepository? = null,
    private val appStatusRepository: AppStatusRepository? = null
) : ViewModel() {

    /**
     * The state is seeded synchronously from sessionManager's stored values, so the first frame
     * shows the cached user and preferences before any network result arrives. Every later change
     * replaces the whole value via copy, which keeps the fields that are not mentioned.
     */
    private val _uiState = MutableStateFlow(
        SettingsUiState(
            user = sessionManager.getUser(),
            isChatHeadEnabled = sessionManager.isChatHeadEnabled(),
            isNotificationsEnabled = sessionManager.isNotificationsEnabled(),
            themeMode = sessionManager.getThemeMode(),
            isDynamicColorEnabled = sessionManager.isDynamicColorEnabled()
        )
    )
    /**
     * This is a read-only view of _uiState for the UI. Only this class writes the mutable flow.
     */
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    /**
     * Both loaders launch independent coroutines, so their results may land in either order. Each
     * one only touches its own fields, so the order does not matter.
     */
    init {
        loadProfileAndMembership()
        loadCountries()
    }

    /**
     * The preference is persisted first and then mirrored into the state, so a recreated ViewModel
     * reads the same mode back in its initial state.
     */
    fun setThemeMode(mode: String) {
        sessionManager.setThemeMode(mode)
        _uiState.value = _uiState.value.copy(themeMode = mode)
    }

    fun toggleDynamicColor(enabled: Boolean) {
        sessionManager.setDynamicColorEnabled(enabled)
        _uiState.value = _uiState.value.copy(isDynamicColorEnabled = enabled)
    }

    /**
     * StateFlow skips values equal to the current one. Clearing message and errorMessage after the
     * UI shows them lets a later identical message register as a new change.
     */
    fun clearMessageAndError() {
        _uiState.value = _uiState.value.copy(message = null, errorMessage = null)
    }

    /**
     * Failures and empty lists are ignored, so the previously held countries list stays in place
     * rather than being wiped.
     */
    fun loadCountries() {
        viewModelScope.launch {
            val result = usersRepository.getCountries()
            if (result.isSuccess) {
                val list = result.getOrThrow()
                if (list.isNotEmpty()) {
                    _uiState.value = _uiState.value.copy(countries = list)
                }
            }
        }
    }

    /**
     * This runs three sequential calls in one coroutine: profile, balance, then membership. A
     * failed call only skips its own update. Later calls still run and earlier results stay
     * applied.
     */
    fun loadProfileAndMembership() {
        viewModelScope.launch {
            // Load fresh profile from backend
            val profileResult = usersRepository.getMyProfile()
            if (profileResult.isSuccess) {
                val dto = profileResult.getOrThrow()
                // The balance is kept if already positive; otherwise it falls back to the
                // profile's dhahab_points or 0. For example, a state balance of 0 with points 50
                // gives 50, while a state balance of 120 stays 120.
                _uiState.value = _uiState.value.copy(
                    user = dto,
                    // Balance will be fetched separately below; keep existing for now
                    dhahabBalance = if (_uiState.value.dhahabBalance > 0) _uiState.value.dhahabBalance else (dto.dhahab_points ?: 0)
                )
            }
            // Load balance from dedicated endpoint
            val balanceResult = membershipRepository.getDhahabBalance()
            if (balanceResult.isSuccess) {
                val balance = balanceResult.getOrThrow()
                // A positive balance from the dedicated endpoint wins. A balance of 0 or less
                // falls back to the just-loaded user's dhahab_points. For example, an endpoint
                // value of 75 gives 75, while 0 with points 50 gives 50.
                _uiState.value = _uiState.value.copy(dhahabBalance = if (balance > 0) balance else (_uiState.value.user?.dhahab_points ?: 0))
            }
            // Load membership status
            val membershipResult = membershipRepository.getMyMembership()
            if (membershipResult.isSuccess) {
                val membership = membershipResult.getOrThrow()
                _uiState.value = _uiState.value.copy(membership = membership)
            }
        }
    }

    /**
     * This runs four calls in order inside one coroutine, bracketed by isLoading. Unlike
     * loadProfileAndMembership, the balance here is written as returned, even when it is 0.
     */
    fun loadMembershipDetails() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)

            // Refresh balance
            val balanceResult = membershipRepository.getDhahabBalance()
            if (balanceResult.isSuccess) {
                val balance = balanceResult.getOrThrow()
                _uiState.value = _uiState.value.copy(dhahabBalance = balance)
            }

            // Refresh membership
            val membershipResult = membershipRepository.getMyMembership()
            if (membershipResult.isSuccess) {
                val membership = membershipResult.getOrThrow()
                _uiState.value = _uiState.value.copy(membership = membership)
            }

            // Load available packages
            val pkgResult = membershipRepository.getPackages()
            // Only the package load reports its failure to the user. If the exception has no
            // message, a fixed text is shown instead.
            pkgResult.onSuccess { pkgs ->
                _uiState.value = _uiState.value.copy(membershipPackages = pkgs)
            }.onFailure { err ->
                // Show the load error
                _uiState.value = _uiState.value.copy(
                    errorMessage = err.message ?: "Failed to load membership packages from server"
                )
            }

            // Load transaction history
            val txResult = membershipRepository.getDhahabTransactions()
            if (txResult.isSuccess) {
                val txs = txResult.getOrThrow()
                _uiState.value = _uiState.value.copy(dhahabTransactions = txs)
            }

            // This runs only after all four calls finish, whatever their outcome. A failed
            // balance, membership or transaction call leaves the earlier values in place.
            _uiState.value = _uiState.value.copy(isLoading = false)
        }
    }

    /**
     * The slug is passed through unchanged to the repository. Any success message it returns
     * becomes the state's message.
     */
    fun purchasePackage(slug: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            val result = membershipRepository.purchasePackage(slug)
            result.onSuccess { msg ->
                // Reload everything
                loadProfileAndMembership()
                loadMembershipDetails()
                _uiState.value = _uiState.value.copy(isLoading = false, message = msg)
            }.onFailure { err ->
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = err.message)
            }
        }
    }

    /**
     * A failure leaves the existing blockedUsers list untouched and shows no error.
     */
    fun loadBlockedUsers() {
        viewModelScope.launch {
            val result = friendsRepository.getBlockedUsers()
            if (result.isSuccess) {
                val blocked = result.getOrThrow()
                _uiState.value = _uiState.value.copy(blockedUsers = blocked)
            }
        }
    }

    fun unblockUser(userId: Long) {
        viewModelScope.launch {
            val result = friendsRepository.unblockUser(userId)
            if (result.isSuccess) {
                // The list is re-fetched so the unblocked user disappears.
                loadBlockedUsers()
            }
        }
    }

    /**
     * If overlay permission is missing, the system settings screen is opened, and the service
     * start below runs in both branches. Only the in-memory flag changes here; this method writes
     * nothing to sessionManager.
     */
    fun toggleChatHead(context: Context, enabled: Boolean) {
        if (enabled) {
            if (!ChatHeadManager.hasOverlayPermission(context)) {
                ChatHeadManager.openOverlayPermissionSettings(context)
            }
            ChatHeadManager.startChatHeadService(context)
        } else {
            ChatHeadManager.stopChatHeadService(context)
        }
        _uiState.value = _uiState.value.copy(isChatHeadEnabled = enabled)
    }

    /**
     * The preference is persisted and then mirrored into the state, in the same pattern as
     * setThemeMode.
     */
    fun toggleNotifications(enabled: Boolean) {
        sessionManager.setNotificationsEnabled(enabled)
        _uiState.value = _uiState.value.copy(isNotificationsEnabled = enabled)
    }

    /**
     * onComplete is called only on success, after the message is set, so the caller can close its
     * form. On failure the form stays open with errorMessage set.
     */
    fun updateProfile(request: UpdateProfileRequest, onComplete: () -> Unit) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, message = null, errorMessage = null)
            val result = usersRepository.updateProfile(request)
            result.onSuccess { updated ->
                // Re-fetch full profile
                loadProfileAndMembership()
                _uiState.value = _uiState.value.copy(isLoading = false, message = updated)
                onComplete()
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = error.message)
            }
        }
    }

    fun sendEmailVerification() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, message = null, errorMessage = null)
            val result = usersRepository.sendEmailVerification()
            result.onSuccess { dto ->
                loadProfileAndMembership() // refresh profile
                // If the server sends no message, a fixed text about an 8-digit code is shown.
                // That length matches the check in confirmEmailCode.
                _uiState.value = _uiState.value.copy(isLoading = false, message = dto.message ?: "8-digit verification code sent to your email.")
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = error.message)
            }
        }
    }

    fun requestEmailChange(newEmail: String, currentPassword: String, onSuccess: () -> Unit = {}) {
        // Validation happens before any coroutine starts, so blank input sets errorMessage without
        // touching isLoading or calling the server.
        if (newEmail.isBlank() || currentPassword.isBlank()) {
            _uiState.value = _uiState.value.copy(errorMessage = "New email and current password are required")
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, message = null, errorMessage = null)
            // Only the new email is trimmed before sending. The password is sent exactly as
            // entered.
            val result = usersRepository.requestEmailChange(newEmail.trim(), currentPassword)
            result.onSuccess { dto ->
                loadProfileAndMembership()
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    message = dto.message ?: "Verification code sent to $newEmail"
                )
                onSuccess()
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = error.message)
            }
        }
    }

    fun confirmEmailCode(code: String, onSuccess: () -> Unit = {}) {
        // Only the trimmed length is checked. For example, " 12345678 " passes and is sent as
        // "12345678", while a seven-character entry sets errorMessage and launches nothing.
        if (code.trim().length != 8) {
            _uiState.value = _uiState.value.copy(errorMessage = "Please enter the 8-digit verification code")
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, message = null, errorMessage = null)
            val result = usersRepository.confirmEmailCode(code.trim())
            result.onSuccess { dto ->
                loadProfileAndMembership()
                _uiState.value = _uiState.value.copy(isLoading = false, message = dto.message ?: "Email confirmed successfully!")
                onSuccess()
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = error.message)
            }
        }
    }

    /**
     * This follows the same flow as sendEmailVerification but calls the resend endpoint. The
     * server's message is preferred over the fallback text.
     */
    fun resendEmailCode() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, message = null, errorMessage = null)
            val result = usersRepository.resendEmailCode()
            result.onSuccess { dto ->
                loadProfileAndMembership()
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    message = dto.message ?: "Verification code resent."
                )
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = error.message)
            }
        }
    }

    /**
     * The success value is not used. A fixed confirmation text is shown and the profile is
     * reloaded so the pending email disappears.
     */
    fun cancelPendingEmail() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, message = null, errorMessage = null)
            val result = usersRepository.cancelPendingEmail()
            result.onSuccess {
                loadProfileAndMembership()
                _uiState.value = _uiState.value.copy(isLoading = false, message = "Pending email request cancelled.")
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = error.message)
            }
        }
    }

    /**
     * On success, both the device list and isLoading are set in one copy, so the UI never sees the
     * new list while still loading.
     */
    fun loadActiveDevices() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            val result = authRepository.getActiveDevices()
            result.onSuccess { devices ->
                _uiState.value = _uiState.value.copy(activeDevices = devices, isLoading = false)
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = error.message)
            }
        }
    }

    /**
     * Both kind and id are forwarded unchanged. After success the list is re-fetched in a separate
     * coroutine rather than edited locally.
     */
    fun logoutDevice(kind: String, id: Long) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            val result = authRepository.logoutDevice(kind, id)
            result.onSuccess {
                loadActiveDevices()
                _uiState.value = _uiState.value.copy(isLoading = false, message = "Session signed out")
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = error.message)
            }
        }
    }

    fun logoutOtherDevices() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            val result = authRepository.logoutOthers()
            result.onSuccess { summary ->
                loadActiveDevices()
                // App devices and web sessions are summed into one count. For example, 2 app
                // devices and 1 web session give "Signed out of 3 other active session(s)."
                val total = summary.app_devices_signed_out + summary.web_sessions_signed_out
                _uiState.value = _uiState.value.copy(isLoading = false, message = "Signed out of $total other active session(s).")
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = error.message)
            }
        }
    }

    fun resetFeedPersonalization() {
        // When no FeedRepository was supplied, this returns immediately with no state change and
        // no error.
        val repo = feedRepository ?: return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, message = null, errorMessage = null)
            val result = repo.resetFeedPersonalization()
            result.onSuccess { message ->
                _uiState.value = _uiState.value.copy(isLoading = false, message = message)
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = error.message)
            }
        }
    }

    fun loadOurSocialApps() {
        // When appStatusRepository is null, the call is a silent no-op, the same as
        // resetFeedPersonalization.
        val repo = appStatusRepository ?: return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            val result = repo.getAppList()
            result.onSuccess { apps ->
                _uiState.value = _uiState.value.copy(ourSocialApps = apps, isLoading = false)
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = error.message)
            }
        }
    }

    /**
     * The server's reply becomes the message, and the profile is reloaded so user picks up the new
     * avatar. uploadCover below mirrors this flow.
     */
    fun uploadAvatar(file: File) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            val result = usersRepository.uploadAvatar(file)
            result.onSuccess { message ->
                loadProfileAndMembership()
                _uiState.value = _uiState.value.copy(isLoading = false, message = message)
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = error.message)
            }
        }
    }

    fun uploadCover(file: File) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            val result = usersRepository.uploadCover(file)
            result.onSuccess { message ->
                loadProfileAndMembership()
                _uiState.value = _uiState.value.copy(isLoading = false, message = message)
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = error.message)
            }
        }
    }

    /**
     * onLoggedOut runs once authRepository.logout() returns, without checking its return value.
     * Navigation away therefore happens in every case where the call returns.
     */
    fun logout(onLoggedOut: () -> Unit) {
        viewModelScope.launch {
            authRepository.logout()
            onLoggedOut()
        }
    }

    /**
     * This follows the same flow as logout, but calls logoutAll before the callback.
     */
    fun logoutAll(onLoggedOut: () -> Unit) {
        viewModelScope.launch {
            authRepository.logoutAll()
            onLoggedOut()
        }
    }

    /**
     * On success only onDeleted runs and no message is set. On failure isLoading is reset and the
     * error is shown, so the user can retry.
     */
    fun deleteAccount(password: String, onDeleted: () -> Unit) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            val result = authRepository.deleteAccount(password)
            result.onSuccess {
                onDeleted()
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = error.message)
            }
        }
    }

    /** Loads referral data for the settings profile section. */
    fun loadReferralData() {
        // A failure is ignored, and any previously loaded referralData stays.
        viewModelScope.launch {
            val result = membershipRepository.getReferralData()
            if (result.isSuccess) {
                _uiState.value = _uiState.value.copy(referralData = result.getOrThrow())
            }
        }
    }

    /** Loads server-side membership history list. */
    fun loadMembershipHistory() {
        viewModelScope.launch {
            // Only success writes membershipHistory; there is no loading flag and no error
            // reporting.
            val result = membershipRepository.getMembershipHistory()
            if (result.isSuccess) {
                _uiState.value = _uiState.value.copy(membershipHistory = result.getOrThrow())
            }
        }
    }

    /** Loads users who visited the current user's profile. */
    fun loadProfileVisitors() {
        viewModelScope.launch {
            // On failure the previous profileVisitors value is kept and nothing is shown.
            val result = usersRepository.getProfileVisitors()
            if (result.isSuccess) {
                _uiState.value = _uiState.value.copy(profileVisitors = result.getOrThrow())
            }
        }
    }

    /** Loads the user's current language settings. */
    fun loadLanguageSettings() {
        viewModelScope.launch {
            // This is also called by updateLanguage after a successful save, so it is the single
            // place that writes languageSettings.
            val result = usersRepository.getLanguageSettings()
            if (result.isSuccess) {
                _uiState.value = _uiState.value.copy(languageSettings = result.getOrThrow())
            }
        }
    }

    /** Persists new language preferences to the server, then reloads the language settings. */
    fun updateLanguage(appLang: String, contentLang: String) {
        viewModelScope.launch {
            // Nothing is written to the state directly. The settings change only once
            // loadLanguageSettings re-fetches them, and a failed save leaves them as they were.
            val result = usersRepository.updateLanguageSettings(appLang, contentLang)
            if (result.isSuccess) {
                loadLanguageSettings()
            }
        }
    }

    /** Saves the user's custom profile theme color to the server. */
    fun updateProfileTheme(colorHex: String) {
        viewModelScope.launch {
            // The color string is sent as given, with no format check here. No isLoading flag is
            // set around this call.
            val result = usersRepository.updateProfileTheme(colorHex)
            result.onSuccess {
                // Re-fetch full profile so all fields are consistent
                loadProfileAndMembership()
                // This is set right after the reload is launched, before the refreshed profile
                // arrives.
                _uiState.value = _uiState.value.copy(message = "Theme color updated!")
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(errorMessage = error.message)
            }
        }
    }

    /** Resets the user's profile theme color back to default. */
    fun resetProfileTheme() {
        viewModelScope.launch {
            // This follows the same flow as updateProfileTheme: on success it reloads the profile
            // and sets a fixed message, and on failure it sets errorMessage.
            val result = usersRepository.resetProfileTheme()
            result.onSuccess {
                loadProfileAndMembership()
                _uiState.value = _uiState.value.copy(message = "Theme reset to default")
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(errorMessage = error.message)
            }
        }
    }

    /** Refreshes the user's verification status. */
    fun loadVerificationStatus() {
        viewModelScope.launch {
            // Only success updates verificationStatus. A failure keeps the last known status.
            val result = membershipRepository.getVerificationStatus()
            if (result.isSuccess) {
                _uiState.value = _uiState.value.copy(verificationStatus = result.getOrThrow())
            }
        }
    }

}
