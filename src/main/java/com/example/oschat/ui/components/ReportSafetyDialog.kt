/*
 * The dialog that reports a user, a message or other content to the safety team. The person picks
 * one reason and may add details; onReport sends them and its result, a confirmation or an error,
 * is shown as a toast. The dialog closes on success and stays open on failure so the report can be
 * sent again.
 */
package com.example.oschat.ui.components

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.launch

/** The reasons that UsersRepository.submitReport keeps as given. */
private val REPORT_REASONS = listOf("Spam", "Fake Account", "Abusive Content", "Nudity", "Violence", "Other")

@Composable
fun ReportSafetyDialog(
    contentType: String,
    contentId: Long,
    contentLabel: String,
    onReport: suspend (reason: String, details: String) -> Result<String>,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var reason by remember { mutableStateOf(REPORT_REASONS.first()) }
    var details by remember { mutableStateOf("") }
    var isSending by remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Report $contentLabel") },
        text = {
            Column {
                REPORT_REASONS.forEach { option ->
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.fillMaxWidth().clickable { reason = option }
                    ) {
                        RadioButton(selected = reason == option, onClick = { reason = option })
                        Text(option)
                    }
                }
                OutlinedTextField(
                    value = details,
                    onValueChange = { details = it },
                    label = { Text("Details (optional)") },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        },
        confirmButton = {
            TextButton(
                enabled = !isSending,
                onClick = {
                    isSending = true
                    scope.launch {
                        val result = onReport(reason, details)
                        isSending = false
                        result.onSuccess {
                            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
                            onDismiss()
                        }.onFailure {
                            Toast.makeText(context, it.message ?: "Failed to submit report", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            ) { Text(if (isSending) "Sending…" else "Report") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}
