/*
 * Draws one group member as a single row inside a column-scoped card. It is a composable extension
 * on ColumnScope, so it is called inside the card's content. It takes the member, the group
 * detail, the viewer's id and a removal callback, and tapping the button only reports the member's
 * id to that callback.
 */
package com.example.oschat.ui.chats

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.oschat.data.api.GroupDetailDto
import com.example.oschat.data.api.GroupMemberDto
import com.example.oschat.ui.components.UserAvatar

// Card content for one group member: avatar, name, handle and role, plus a remove button for the group owner.
@Composable
internal fun ColumnScope.MemberRowContent(
    member: GroupMemberDto,
    groupDetail: GroupDetailDto?,
    currentUserId: Long,
    onRemoveMember: (Long) -> Unit
) {
        /*
         * Compose calls this with the card's column scope, and everything is drawn inside one Row,
         * so the column gets a single child.
         */
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                UserAvatar(
                    avatarPath = member.avatar,
                    displayName = member.name,
                    size = 38.dp,
                )
                Spacer(modifier = Modifier.width(10.dp))
                // Weight 1f gives the text all width left after the avatar and spacer, which keeps
                // the remove button pinned to the row's end.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = member.name,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // Puts handle and role on one secondary line, e.g. username alice with role
                    // admin shows "@alice • admin".
                    Text(
                        text = "@${member.username} • ${member.role}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp,
                    )
                }
                // False whenever groupDetail is null, because the safe call yields null, which
                // never equals "owner". The role match is exact and case-sensitive, and an owner
                // never gets a button on their own row.
                val isOwnerAndNotSelf =
                    groupDetail?.my_role == "owner" && member.user_id != currentUserId
                if (isOwnerAndNotSelf) {
                    // Tapping only passes member.user_id out; the removal itself and any list
                    // refresh happen in the caller.
                    IconButton(
                        onClick = { onRemoveMember(member.user_id) },
                        modifier = Modifier.size(28.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.PersonRemove,
                            contentDescription = "Remove",
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.error,
                        )
                    }
                }
            }
    }
