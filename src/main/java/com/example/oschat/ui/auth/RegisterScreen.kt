/*
 * Account creation: every field that AuthViewModel.register takes, in its order. Username, email,
 * password and first name are required (the view model says so when one is blank); the others may
 * stay blank. The country is picked from uiState.countries, the built-in list until the server's
 * list arrives. On isComplete the frame clears the shared state and onRegistered leads on.
 */
package com.example.oschat.ui.auth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

@Composable
fun RegisterScreen(
    vm: AuthViewModel,
    onRegistered: () -> Unit,
    goLogin: () -> Unit
) {
    var username by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var firstName by remember { mutableStateOf("") }
    var lastName by remember { mutableStateOf("") }
    var gender by remember { mutableStateOf("") }
    var country by remember { mutableStateOf("") }
    var birthDate by remember { mutableStateOf("") }
    var refCode by remember { mutableStateOf("") }

    AuthFrame(vm, "Create account", onComplete = onRegistered) { uiState ->
        AuthField("Username", username, "register_username", { username = it })
        AuthField("Email", email, "register_email", { email = it })
        AuthField("Password", password, "register_password", { password = it }, secret = true)
        AuthField("First name", firstName, "register_first_name", { firstName = it })
        AuthField("Last name", lastName, "register_last_name", { lastName = it })
        AuthField("Gender", gender, "register_gender", { gender = it })
        AuthCountryField(country, uiState.countries) { country = it }
        AuthField("Birth date", birthDate, "register_birth_date", { birthDate = it })
        AuthField("Referral code", refCode, "register_ref_code", { refCode = it })
        AuthError(uiState.errorMessage)
        AuthButton("Create account", uiState.isLoading, "register_btn") {
            vm.register(username, email, password, firstName, lastName, gender, country, birthDate, refCode)
        }
        AuthLink("Have an account? Sign in", goLogin)
    }
}
