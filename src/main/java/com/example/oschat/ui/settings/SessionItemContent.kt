/*
 * Renders one device-session row: a bold label with a "Current" badge for the active session, a
 * type line, an optional last-active line, and a Revoke button on the right for every other
 * session. Revoke sends the session's kind and id to viewModel.logoutDevice. It is disabled
 * while uiState reports loading. Reading uiState.value during composition makes the row recompose
 * when that flag changes, so it re-enables once loading ends.
 */
package com.example.oschat.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.oschat.data.api.DeviceSessionDto

@Composable
internal fun ColumnScope.SessionItemContent(
    session: DeviceSessionDto,
    viewModel: SettingsViewModel,
    uiState: State<SettingsUiState>,
) {
    Row(
        modifier = Modifier.padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) makes the text column take the space the button leaves, pushing Revoke to the
        // row's end.
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = session.label.ifBlank {
                        if (session.kind == "web") "Web Browser" else "Mobile App"
                    },
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                if (session.is_current) {
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        text = "Current",
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(Color(0xFFDEF7EC))
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                        color = Color(0xFF03543F),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            // For example, kind "web" with a null device_type shows "Type: WEB (unknown)".
            Text(
                text = "Type: ${session.kind.uppercase()} (${session.device_type ?: "unknown"})",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp
            )
            // Null or blank timestamps are skipped; other values are shown exactly as received,
            // unformatted.
            if (!session.last_used_at.isNullOrBlank()) {
                Text(
                    text = "Last active: ${session.last_used_at}",
                    color = MaterialTheme.colorScheme.outline,
                    fontSize = 11.sp
                )
            }
        }

        // The current session never gets a Revoke button.
        if (!session.is_current) {
            TextButton(
                onClick = remember(viewModel, session) { { viewModel.logoutDevice(session.kind, session.id) } },
                enabled = !uiState.value.isLoading,
                content = { Text("Revoke", color = Color.Red, fontSize = 12.sp) }
            )
        }
    }
}
