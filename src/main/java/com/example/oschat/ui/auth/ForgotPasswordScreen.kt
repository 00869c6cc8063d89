/*
 * Password reset in two steps on one screen. First the email goes to
 * AuthViewModel.requestPasswordReset; its successMessage confirms the code was sent and opens the
 * second step, where the code and a new password go to resetPasswordWithCode. A successful reset
 * ends the session (AuthRepository clears it), so isComplete clears the shared state and goes back
 * to sign-in; left set, the flag would send the sign-in screen on to Main.
 */
package com.example.oschat.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.ui.theme.ErrorRed

@Composable
fun ForgotPasswordScreen(
    vm: AuthViewModel,
    goLogin: () -> Unit
) {
    val uiState by vm.uiState.collectAsStateWithLifecycle()
    var email by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    // Stays true once a code was sent, though each later request clears successMessage while it runs.
    var codeSent by remember { mutableStateOf(false) }

    LaunchedEffect(uiState.successMessage) {
        if (uiState.successMessage != null) codeSent = true
    }
    LaunchedEffect(uiState.isComplete) {
        if (uiState.isComplete) {
            vm.clearState()
            goLogin()
        }
    }

    Scaffold { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically)
        ) {
            Text(text = "Reset password", fontSize = 26.sp, fontWeight = FontWeight.Bold)
            AuthField("Email", email, "forgot_email", { email = it })
            AuthButton("Send reset code", uiState.isLoading, "forgot_send_btn") { vm.requestPasswordReset(email) }
            uiState.successMessage?.let { Text(text = it, color = MaterialTheme.colorScheme.primary, fontSize = 14.sp) }
            if (codeSent) {
                AuthField("Reset code", code, "forgot_code", { code = it })
                AuthField("New password", newPassword, "forgot_new_password", { newPassword = it }, secret = true)
                AuthButton("Set new password", uiState.isLoading, "forgot_reset_btn") { vm.resetPasswordWithCode(code, newPassword) }
            }
            uiState.errorMessage?.let { Text(text = it, color = ErrorRed, fontSize = 14.sp) }
            TextButton(onClick = goLogin) {
                Text(text = "Back to sign in", color = MaterialTheme.colorScheme.primary)
            }
        }
    }
}
