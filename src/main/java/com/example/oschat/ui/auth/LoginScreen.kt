/*
 * Sign-in screen: a username and a password go to AuthViewModel.login. While the request runs the
 * button is disabled and a spinner shows; a failure shows the view model's errorMessage under the
 * fields. On isComplete the frame clears the shared state and onLoginOk leads on.
 */
package com.example.oschat.ui.auth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

@Composable
fun LoginScreen(
    vm: AuthViewModel,
    onLoginOk: () -> Unit,
    goRegister: () -> Unit,
    goForgot: () -> Unit
) {
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

    AuthFrame(vm, "Sign in", onComplete = onLoginOk) { uiState ->
        AuthField("Username", username, "login_username", { username = it })
        AuthField("Password", password, "login_password", { password = it }, secret = true)
        AuthError(uiState.errorMessage)
        AuthButton("Sign in", uiState.isLoading, "login_btn") { vm.login(username, password) }
        AuthLink("Forgot password?", goForgot)
        AuthLink("Create account", goRegister)
    }
}
