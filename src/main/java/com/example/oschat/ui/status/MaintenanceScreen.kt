/*
 * Shown when the start-up check finds the service in maintenance or this version too old to run.
 * A forced update names the latest version and offers a button that opens the download link in a
 * browser; maintenance shows the server's message when it sent one. Retry leads back to the
 * splash screen, which checks the status again.
 */
package com.example.oschat.ui.status

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.MessengerBlue

/**
 * message is the maintenance text and may be null; latestVersion and downloadUrl are read only for
 * a forced update, and the update button shows only when there is a link to open.
 */
@Composable
fun MaintenanceScreen(
    message: String?,
    isForceUpdate: Boolean,
    latestVersion: String?,
    downloadUrl: String?,
    onRetry: () -> Unit
) {
    val context = LocalContext.current
    Scaffold { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically)
        ) {
            Text(
                text = if (isForceUpdate) "Update required" else "Under maintenance",
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
            val body = if (isForceUpdate) latestVersion?.let { "Version $it is available. Please update to continue." } else message
            if (!body.isNullOrBlank()) {
                Text(text = body, textAlign = TextAlign.Center, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            if (isForceUpdate && !downloadUrl.isNullOrBlank()) {
                Button(
                    onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))) },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = MessengerBlue)
                ) {
                    Text(text = "Update")
                }
            }
            OutlinedButton(onClick = onRetry, modifier = Modifier.fillMaxWidth()) {
                Text(text = "Retry")
            }
        }
    }
}
