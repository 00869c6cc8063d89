/*
 * Shared avatar pieces: UserAvatar draws a round picture for a user, group or chat, and
 * resolveMediaUrl turns a media path that the server sends into a URL that can be loaded.
 * The avatar shows the person's initials on a coloured circle while the picture is missing,
 * loading or failed.
 */
package com.example.oschat.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.oschat.data.api.ApiClient
import com.example.ui.theme.MessengerBlue

/**
 * A path that is already a URL (http, https, content or file) is returned as it is; any other
 * path is taken as relative to the API's base URL. Null or blank gives null.
 */
fun resolveMediaUrl(path: String?): String? {
    if (path.isNullOrBlank()) return null
    if (listOf("http://", "https://", "content://", "file://").any { path.startsWith(it, ignoreCase = true) }) return path
    return ApiClient.baseUrl().trimEnd('/') + "/" + path.trimStart('/')
}

@Composable
fun UserAvatar(
    avatarPath: String?,
    displayName: String,
    size: Dp = 40.dp,
    modifier: Modifier = Modifier,
) {
    // Up to two initials, from the first letters of the first two words of the name.
    val initials = displayName.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
        .take(2).joinToString("") { it.first().uppercase() }.ifEmpty { "?" }
    Box(
        modifier = modifier.size(size).clip(CircleShape).background(MessengerBlue),
        contentAlignment = Alignment.Center
    ) {
        Text(initials, color = Color.White, fontWeight = FontWeight.Bold, fontSize = (size.value * 0.38f).sp)
        val url = resolveMediaUrl(avatarPath)
        if (url != null) {
            AsyncImage(
                model = url,
                contentDescription = displayName,
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(size).clip(CircleShape)
            )
        }
    }
}
