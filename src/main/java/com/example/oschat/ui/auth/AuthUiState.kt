/*
 * Immutable snapshot of the auth screen's progress, error and success feedback, plus country
 * choices.
 */
package com.example.oschat.ui.auth

data class AuthUiState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val successMessage: String? = null,
    val isComplete: Boolean = false,
    val countries: List<String> = DEFAULT_COUNTRIES
)
