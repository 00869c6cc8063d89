/*
 * Renders one group invite as a card with the thread's avatar, name and inviter line above a pair
 * of Accept and Decline buttons. Both buttons report only the invite's resolvedInviteId to the
 * caller-supplied callbacks, so the caller owns all accept or decline handling and any later
 * refresh of the list.
 */
package com.example.oschat.ui.people

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.oschat.data.api.GroupInviteDto
import com.example.oschat.ui.components.UserAvatar
import com.example.ui.theme.MessengerBlue

@Composable
internal fun ColumnScope.InviteCardContent(
    invite: GroupInviteDto,
    onAccept: (Long) -> Unit,
    onDecline: (Long) -> Unit,
) {
    // The 14dp inner padding frames both rows, so the caller only supplies the card container
    // around this content.
    Column(Modifier.padding(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            UserAvatar(invite.thread_avatar, invite.displayThreadName, size = 44.dp)
            Spacer(Modifier.width(12.dp))
            // Weight 1f gives this text column whatever width remains after the 44dp avatar and
            // 12dp spacer, so a long thread name ellipsizes on one line instead of pushing the row
            // wider.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    invite.displayThreadName,
                    fontWeight = FontWeight.Bold,
                    fontSize = 15.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // This subtitle has no maxLines limit, so long inviter names can wrap onto extra
                // lines.
                Text(
                    "Invited by ${invite.displayInviterName} • ${invite.resolvedMemberCount} members",
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        Spacer(Modifier.height(10.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The click lambda is cached and rebuilt only when onAccept or invite changes, so
            // recompositions with the same inputs hand Button the same instance.
            val onAcceptClick = remember(onAccept, invite) {
                {
                    onAccept(invite.resolvedInviteId)
                }
            }
            // Both buttons take weight 1f, so they split the row width equally after the 8dp gap;
            // an 18dp corner radius on a 36dp height makes each button fully rounded.
            Button(
                onClick = onAcceptClick,
                modifier = Modifier.weight(1f).height(36.dp),
                shape = RoundedCornerShape(18.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MessengerBlue),
            ) {
                Text("Accept", fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
            // Keyed like the accept handler, so both buttons always act on the same invite's
            // resolvedInviteId.
            val onDeclineClick = remember(onDecline, invite) {
                {
                    onDecline(invite.resolvedInviteId)
                }
            }
            OutlinedButton(
                onClick = onDeclineClick,
                modifier = Modifier.weight(1f).height(36.dp),
                shape = RoundedCornerShape(18.dp),
            ) {
                Text("Decline", fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
