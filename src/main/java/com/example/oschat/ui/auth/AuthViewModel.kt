/*
 * Drives the login, registration and password-reset screens through one observable state. Each
 * action first checks its required inputs on the calling thread. It then launches a coroutine in
 * viewModelScope that calls AuthRepository and folds the returned Result into AuthUiState. Every
 * update copies the current state, so fields an action does not touch, notably the country list,
 * carry over. Construction starts the country fetch, and clearState resets everything except those
 * countries.
 */
package com.example.oschat.ui.auth

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.oschat.data.api.LoginRequest
import com.example.oschat.data.api.RegisterRequest
import com.example.oschat.data.repository.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AuthViewModel(private val authRepository: AuthRepository) : ViewModel() {
    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    init {
        loadCountries()
    }

    /**
     * Replaces the country list only when the repository succeeds with a non-empty list; a
     * failure, null or empty result keeps whatever list the state already holds.
     */
    fun loadCountries() {
        viewModelScope.launch {
            val result = authRepository.getCountries()
            if (result.isSuccess) {
                val list = result.getOrNull()
                if (!list.isNullOrEmpty()) {
                    _uiState.value = _uiState.value.copy(countries = list)
                }
            }
        }
    }

    fun login(username: String, pass: String) {
        // Blank input is rejected before any coroutine starts, so no request is sent and isLoading
        // is forced false.
        if (username.isBlank() || pass.isBlank()) {
            _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = "Please enter username and password")
            return
        }
        viewModelScope.launch {
            // Clearing both messages up front keeps a message from an earlier action from showing
            // during or after this one.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null, successMessage = null)
            // The login is trimmed but the password is sent as typed. The device id keeps the last
            // five digits of the clock in milliseconds, so 1700000012345 gives android-12345,
            // always within android-0 to android-99999.
            val request = LoginRequest(
                username = username.trim(),
                password = pass,
                device_type = "android",
                device_id = "android-${System.currentTimeMillis() % 100000L}",
                device_label = Build.MODEL
            )
            authRepository.login(request)
                .onSuccess {
                    // isComplete marks the flow as finished for observers.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        isComplete = true,
                        errorMessage = null
                    )
                }
                .onFailure {
                    // A failure without a message falls back to fixed text, so errorMessage is
                    // never null after a failed call.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = it.message ?: "Login failed"
                    )
                }
        }
    }

    fun register(
        username: String,
        email: String,
        pass: String,
        firstName: String,
        lastName: String,
        gender: String,
        country: String,
        birthDate: String,
        refCode: String
    ) {
        // Last name, gender, country, birth date and referral code are optional and are not
        // checked here.
        if (username.isBlank() || email.isBlank() || pass.isBlank() || firstName.isBlank()) {
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                errorMessage = "Required fields: username, email, password, and first name"
            )
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null, successMessage = null)
            val request = RegisterRequest(
                username = username.trim(),
                email = email.trim(),
                password = pass,
                first_name = firstName.trim(),
                last_name = lastName.ifBlank { null },
                gender = gender.ifBlank { null },
                country = country.ifBlank { null },
                birth_date = birthDate.ifBlank { null },
                ref_code = refCode.ifBlank { null },
                device_type = "android",
                device_id = "android-${System.currentTimeMillis() % 100000L}",
                device_label = Build.MODEL
            )
            authRepository.register(request)
                .onSuccess {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        isComplete = true,
                        errorMessage = null
                    )
                }
                .onFailure {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = it.message ?: "Registration failed"
                    )
                }
        }
    }

    fun requestPasswordReset(email: String) {
        if (email.isBlank()) {
            _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = "Please enter your email")
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null, successMessage = null)
            authRepository.forgotPassword(email.trim())
                .onSuccess {
                    // Success shows the repository's returned value as the message but leaves
                    // isComplete unchanged, unlike resetPasswordWithCode.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        successMessage = it
                    )
                }
                .onFailure {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = it.message ?: "Failed to send reset code"
                    )
                }
        }
    }

    fun resetPasswordWithCode(token: String, newPass: String) {
        if (token.isBlank() || newPass.isBlank()) {
            _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = "Token and new password required")
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null, successMessage = null)
            authRepository.resetPassword(token.trim(), newPass)
                .onSuccess {
                    // Success here both shows the returned message and sets isComplete; the token
                    // was trimmed, the new password was not.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        successMessage = it,
                        isComplete = true
                    )
                }
                .onFailure {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = it.message ?: "Reset password failed"
                    )
                }
        }
    }

    fun clearState() {
        // Builds a fresh default state but carries the loaded countries over, so a reset neither
        // loses them nor needs another fetch.
        _uiState.value = AuthUiState(countries = _uiState.value.countries)
    }
}
