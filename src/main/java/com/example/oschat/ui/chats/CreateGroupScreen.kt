/*
 * The form that starts a new group or room: a name, an optional description, the kind and an
 * optional cover picture. Create sends them through MessengerRepository.createGroup and hands the
 * new conversation's id, name and kind to onGroupCreated; a refusal is shown above the button and
 * the form stays filled in. copyUriToCacheFile, shared with the profile editor, turns a picked
 * picture into the File the repositories upload.
 */
package com.example.oschat.ui.chats

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.example.oschat.data.repository.MessengerRepository
import com.example.oschat.ui.auth.AuthButton
import com.example.oschat.ui.auth.AuthError
import com.example.oschat.ui.auth.AuthField
import com.example.ui.theme.MessengerBlue
import java.io.File
import kotlinx.coroutines.launch

/**
 * onGroupCreated gets the id, name and kind in that order, as the server returned them.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateGroupScreen(
    repo: MessengerRepository,
    onBack: () -> Unit,
    onGroupCreated: (Long, String, String) -> Unit
) {
    // The context is kept for copyUriToCacheFile, which reads the picked picture through its
    // content resolver and writes the copy into its cache directory.
    val context = LocalContext.current
    // This scope belongs to the composition, so the create work launched in it is cancelled if the
    // screen leaves the composition while that work is still running.
    val scope = rememberCoroutineScope()
    // These states use remember rather than rememberSaveable, so the typed text and the picked
    // cover are kept across recompositions but not across a configuration change.
    var name by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    // The type holds one of the two chip values, "group" or "room", and is passed to createGroup
    // unchanged.
    var type by remember { mutableStateOf("group") }
    var coverUri by remember { mutableStateOf<Uri?>(null) }
    var isCreating by remember { mutableStateOf(false) }
    // The error is null until an attempt fails, and each new attempt clears it.
    var error by remember { mutableStateOf<String?>(null) }
    // GetContent gives a null Uri when the picker is dismissed, and the null check keeps any cover
    // that was picked earlier.
    val pickCover = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) coverUri = uri
    }

    // The content is padded by the Scaffold's padding values so that the form starts below the top
    // bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = "New group", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The back arrow only calls onBack and leaves the form state alone.
                        Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Tapping the cover area opens the picker; the picked picture is shown in its place.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(140.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(MessengerBlue.copy(alpha = 0.2f))
                    .clickable { pickCover.launch("image/*") },
                contentAlignment = Alignment.Center
            ) {
                // With no cover picked, the box shows a prompt on the tinted background instead of
                // an image.
                if (coverUri != null) {
                    // Coil loads the content Uri directly, and Crop fills the 140 dp box with the
                    // picture, cutting off whatever overflows.
                    AsyncImage(
                        model = coverUri,
                        contentDescription = "Cover",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    Text(text = "Add a cover picture")
                }
            }
            // The name is kept exactly as typed and is only trimmed when it is sent.
            AuthField("Group name", name, "group_name", { name = it })
            OutlinedTextField(
                value = description,
                onValueChange = { description = it },
                label = { Text("Description") },
                modifier = Modifier.fillMaxWidth()
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each pair is a value to store and a label to show, and a chip counts as selected
                // when the stored type equals its value.
                listOf("group" to "Group", "room" to "Room").forEach { (value, label) ->
                    FilterChip(selected = type == value, onClick = { type = value }, label = { Text(label) })
                }
            }
            // The failure message from the last attempt is shown here, just above the button.
            AuthError(error)
            // The isCreating flag is passed to the button for as long as the request is under way.
            AuthButton("Create", isCreating, "group_create_btn") {
                scope.launch {
                    // The flag is set and the old error cleared before the suspending work starts,
                    // so the next recomposition reflects the new attempt.
                    isCreating = true
                    error = null
                    // Each press copies the picture again into a new cache file named from the
                    // clock, and a Uri the resolver can't open becomes a null cover.
                    val cover = coverUri?.let { copyUriToCacheFile(context, it) }
                    // Both text fields are trimmed before sending, and a description left blank is
                    // sent as null, so "  " becomes null while " Hiking " becomes "Hiking".
                    repo.createGroup(name.trim(), description.trim().ifBlank { null }, type, cover)
                        .onSuccess { group -> onGroupCreated(group.id, group.name, group.type) }
                        .onFailure { e -> error = e.message ?: "Failed to create group" }
                    // This step runs after either outcome, and on success it comes after
                    // onGroupCreated has already been called.
                    isCreating = false
                }
            }
        }
    }
}

/**
 * Copies a picked content Uri into a new file in the app cache, or gives null when the resolver
 * has no stream for it.
 */
internal fun copyUriToCacheFile(context: Context, uri: Uri): File? =
    context.contentResolver.openInputStream(uri)?.use { input ->
        File(context.cacheDir, "upload_${System.currentTimeMillis()}.jpg").also { file ->
            file.outputStream().use { input.copyTo(it) }
        }
    }
