/*
 * Password reset in two steps on one screen. First the email goes to
 * AuthViewModel.requestPasswordReset; its successMessage confirms the code was sent and opens the
 * second step, where the code and a new password go to resetPasswordWithCode. A successful reset
 * ends the session (AuthRepository clears it), so on isComplete the frame clears the shared state
 * and goLogin returns to sign-in.
 */
package com.example.oschat.ui.auth

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.sp

@Composable
fun ForgotPasswordScreen(
    vm: AuthViewModel,
    goLogin: () -> Unit
) {
    var email by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    // Stays true once a code was sent, though each later request clears successMessage while it runs.
    var codeSent by remember { mutableStateOf(false) }

    AuthFrame(vm, "Reset password", onComplete = goLogin) { uiState ->
        LaunchedEffect(uiState.successMessage) {
            if (uiState.successMessage != null) codeSent = true
        }
        AuthField("Email", email, "forgot_email", { email = it })
        AuthButton("Send reset code", uiState.isLoading, "forgot_send_btn") { vm.requestPasswordReset(email) }
        uiState.successMessage?.let { Text(text = it, color = MaterialTheme.colorScheme.primary, fontSize = 14.sp) }
        if (codeSent) {
            AuthField("Reset code", code, "forgot_code", { code = it })
            AuthField("New password", newPassword, "forgot_new_password", { newPassword = it }, secret = true)
            AuthButton("Set new password", uiState.isLoading, "forgot_reset_btn") { vm.resetPasswordWithCode(code, newPassword) }
        }
        AuthError(uiState.errorMessage)
        AuthLink("Back to sign in", goLogin)
    }
}
