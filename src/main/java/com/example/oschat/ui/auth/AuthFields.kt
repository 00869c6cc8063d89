/*
 * The pieces the sign-in, registration and password-reset screens share: the frame (a scrolling
 * column under a title, which also ends the flow when the view model reports isComplete), a
 * single-line text field, the main button, which shows a spinner and takes no taps while a
 * request runs, the country picker, the error line and the link buttons. Fields and buttons carry a test tag so tests
 * can find them.
 */
package com.example.oschat.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.ui.theme.ErrorRed
import com.example.ui.theme.MessengerBlue

/**
 * The view model is shared by the three screens and outlives a logout, so on isComplete its state
 * is cleared before onComplete leads on; a flag left set would send the next sign-in screen
 * straight back to Main.
 */
@Composable
internal fun AuthFrame(vm: AuthViewModel, title: String, onComplete: () -> Unit, content: @Composable ColumnScope.(AuthUiState) -> Unit) {
    val uiState by vm.uiState.collectAsStateWithLifecycle()
    LaunchedEffect(uiState.isComplete) {
        if (uiState.isComplete) {
            vm.clearState()
            onComplete()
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
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(text = title, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            content(uiState)
        }
    }
}

/**
 * A secret field hides what is typed.
 */
@Composable
internal fun AuthField(label: String, value: String, tag: String, onChange: (String) -> Unit, secret: Boolean = false) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        modifier = Modifier.fillMaxWidth().testTag(tag)
    )
}

@Composable
internal fun AuthButton(label: String, isLoading: Boolean, tag: String, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        enabled = !isLoading,
        modifier = Modifier.fillMaxWidth().testTag(tag),
        colors = ButtonDefaults.buttonColors(containerColor = MessengerBlue)
    ) {
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            Text(text = label)
        }
    }
}

/** The view model's errorMessage, or nothing when there is none. */
@Composable
internal fun AuthError(message: String?) {
    message?.let { Text(text = it, color = ErrorRed, fontSize = 14.sp) }
}

@Composable
internal fun AuthLink(label: String, onClick: () -> Unit) {
    TextButton(onClick = onClick) {
        Text(text = label, color = MaterialTheme.colorScheme.primary)
    }
}

/** A read-only field whose menu picks the country from `countries`. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AuthCountryField(country: String, countries: List<String>, onSelect: (String) -> Unit) {
    var menuOpen by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = menuOpen, onExpandedChange = { menuOpen = it }) {
        OutlinedTextField(
            value = country,
            onValueChange = {},
            readOnly = true,
            label = { Text("Country") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = menuOpen) },
            modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable)
        )
        ExposedDropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
            countries.forEach { option ->
                DropdownMenuItem(text = { Text(option) }, onClick = { onSelect(option); menuOpen = false })
            }
        }
    }
}
