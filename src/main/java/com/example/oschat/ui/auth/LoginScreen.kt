/*
 * Sign-in screen: a username and a password go to AuthViewModel.login. While the request runs the
 * button is disabled and a spinner shows; a failure shows the view model's errorMessage under the
 * fields. The view model is shared with the other auth screens and outlives a logout, so when it
 * reports isComplete the state is cleared before onLoginOk leads on; a stale flag would otherwise
 * send the next sign-in screen straight back to Main.
 */
package com.example.oschat.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
fun LoginScreen(
    vm: AuthViewModel,
    onLoginOk: () -> Unit,
    goRegister: () -> Unit,
    goForgot: () -> Unit
) {
    val uiState by vm.uiState.collectAsStateWithLifecycle()
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

    LaunchedEffect(uiState.isComplete) {
        if (uiState.isComplete) {
            vm.clearState()
            onLoginOk()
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
            Text(text = "Sign in", fontSize = 26.sp, fontWeight = FontWeight.Bold)
            AuthField("Username", username, "login_username", { username = it })
            AuthField("Password", password, "login_password", { password = it }, secret = true)
            uiState.errorMessage?.let { Text(text = it, color = ErrorRed, fontSize = 14.sp) }
            AuthButton("Sign in", uiState.isLoading, "login_btn") { vm.login(username, password) }
            TextButton(onClick = goForgot) {
                Text(text = "Forgot password?", color = MaterialTheme.colorScheme.primary)
            }
            TextButton(onClick = goRegister) {
                Text(text = "Create account", color = MaterialTheme.colorScheme.primary)
            }
        }
    }
}
