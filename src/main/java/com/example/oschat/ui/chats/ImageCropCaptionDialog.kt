/*
 * Shows a full-screen dialog where a picked image is decoded, can be rotated, is cropped with a
 * draggable frame and is sent with a caption. Decoding runs once per URI on the IO dispatcher and
 * fills bitmapState, and rotating replaces that bitmap and resets the frame. The frame is held as
 * four fractions of the bitmap (cropLeft, cropTop, cropRight, cropBottom); presets and drags
 * rewrite them, and the Canvas maps them onto the fitted rectangle from computeDisplayedImageRect.
 * On send, cropAndSaveBitmapToFile turns the same fractions into pixels, writes a JPEG to the
 * cache directory and passes the file and the trimmed caption to onSendEditedImage.
 */
package com.example.oschat.ui.chats

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CropFree
import androidx.compose.material.icons.filled.CropSquare
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.ui.theme.MessengerBlue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import kotlin.math.roundToInt

/**
 * The dialog stays on screen as long as the caller composes it, so after onDismiss or
 * onSendEditedImage the caller must stop composing it for it to close.
 */
@Composable
fun ImageCropCaptionDialog(
    imageUri: Uri,
    initialCaption: String = "",
    onDismiss: () -> Unit,
    onSendEditedImage: (File, String) -> Unit
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    var bitmapState by remember { mutableStateOf<Bitmap?>(null) }
    // Starts as true so the spinner shows before the decode effect has run at all.
    var isLoading by remember { mutableStateOf(true) }
    // While true, it disables every control and blocks outside dismissal, so the bitmap and crop
    // values can't change during a save.
    val isSendingState = remember { mutableStateOf(false) }
    var isSending by isSendingState
    val captionTextState = remember { mutableStateOf(initialCaption) }
    var captionText by captionTextState

    // Crop geometry ratios (0f to 1f relative to loaded drawn image bounds)
    val cropLeftState = remember { mutableFloatStateOf(0.05f) }
    var cropLeft by cropLeftState
    val cropTopState = remember { mutableFloatStateOf(0.05f) }
    var cropTop by cropTopState
    val cropRightState = remember { mutableFloatStateOf(0.95f) }
    var cropRight by cropRightState
    val cropBottomState = remember { mutableFloatStateOf(0.95f) }
    var cropBottom by cropBottomState

    // Only drives which chip is highlighted; rotation and dragging leave it unchanged, so a chip
    // can stay selected after the frame has moved.
    var selectedPreset by remember { mutableStateOf("free") }
    // Starts at 1 rather than 0, so the drag normalisation below never divides by zero before the
    // first layout.
    val canvasWidthState = remember { mutableFloatStateOf(1f) }
    var canvasWidth by canvasWidthState
    val canvasHeightState = remember { mutableFloatStateOf(1f) }
    var canvasHeight by canvasHeightState

    // Keyed on imageUri, so a new URI restarts the decode and shows the spinner again; the same
    // URI is decoded only once.
    LaunchedEffect(imageUri) {
        isLoading = true
        // The longest side is sampled down toward 1440 px on the IO dispatcher so that large
        // camera photos don't exhaust memory.
        val decoded = decodeCropBitmap(context, imageUri)
        // A null result (unreadable URI or decode error) leaves bitmapState null, and the image
        // area then shows the load error text.
        bitmapState = decoded
        isLoading = false
    }

    // Sets the highlighted chip before the bitmap check, so a chip tapped during loading is
    // highlighted without moving the frame; a key not matched below also leaves the frame
    // unchanged.
    fun applyAspectPreset(preset: String) {
        selectedPreset = preset
        val bitmap = bitmapState ?: return
        when (preset) {
            "free" -> {
                cropLeft = 0.06f
                cropTop = 0.06f
                cropRight = 0.94f
                cropBottom = 0.94f
            }
            "1:1" -> {
                // Only the divisor is floored at 1. The branch keeps the frame square in pixels,
                // for example a 2000x1000 bitmap gives aspect 2, targetWidth 0.45 and left/right
                // 0.275..0.725, which is 900 px wide and 0.9*1000 = 900 px high.
                val aspect = bitmap.width.toFloat() / bitmap.height.toFloat().coerceAtLeast(1f)
                if (aspect >= 1f) {
                    val targetWidth = (1f / aspect * 0.9f)
                    cropLeft = 0.5f - (targetWidth / 2f)
                    cropRight = 0.5f + (targetWidth / 2f)
                    cropTop = 0.05f
                    cropBottom = 0.95f
                } else {
                    // Portrait case, for example 1000x2000 gives aspect 0.5, targetHeight 0.45 and
                    // top/bottom 0.275..0.725, which is 900 px high against a 0.9*1000 = 900 px
                    // width.
                    val targetHeight = 0.9f * aspect
                    cropTop = 0.5f - (targetHeight / 2f)
                    cropBottom = 0.5f + (targetHeight / 2f)
                    cropLeft = 0.05f
                    cropRight = 0.95f
                }
            }
            "4:3" -> {
                // These fractions are fixed and don't depend on the bitmap's dimensions.
                cropLeft = 0.08f
                cropRight = 0.92f
                cropTop = 0.15f
                cropBottom = 0.85f
            }
            "reset" -> {
                // Covers the whole bitmap, so the crop keeps every pixel; the reset icon button
                // uses the same branch.
                cropLeft = 0.0f
                cropTop = 0.0f
                cropRight = 1.0f
                cropBottom = 1.0f
            }
        }
    }

    // Does nothing until a bitmap is loaded. The turn is clockwise by 90 degrees and builds a new
    // bitmap off the main thread.
    fun rotate90Degrees() {
        val current = bitmapState ?: return
        coroutineScope.launch {
            val rotated = withContext(Dispatchers.Default) {
                // Filtering is on for smoother resampling; the result has width and height
                // swapped, for example 2000x1000 becomes 1000x2000.
                rotateBitmap90(current)
            }
            // A new bitmap instance re-wraps the ImageBitmap through remember(bmp) and restarts
            // the drag detector keyed on bmp.
            bitmapState = rotated
            // The old fractions described the old orientation, so the frame goes back to the
            // default 5% inset.
            cropLeft = 0.05f
            cropTop = 0.05f
            cropRight = 0.95f
            cropBottom = 0.95f
        }
    }

    // The send button's enabled flag also guards against repeat taps, since isSending disables it
    // until the save finishes.
    fun executeCropAndSend() {
        val bitmap = bitmapState ?: return
        isSending = true
        coroutineScope.launch {
            // Uses the crop fractions as they are when the crop runs on the IO dispatcher; the file
            // is null if any step of the crop or write threw. isSending is cleared before the
            // callback. On a null file nothing is sent, a toast tells so and the dialog stays
            // open with its controls enabled again.
            cropAndDeliverEditedImage(
                onSendEditedImage, context, bitmap,
                cropLeftState, cropTopState, cropRightState, cropBottomState,
                isSendingState, captionTextState
            )
        }
    }

    // Without the platform default width the Surface below can fill the whole screen; outside
    // dismissal is ignored while a save is running.
    Dialog(
        onDismissRequest = { if (!isSending) onDismiss() },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // imePadding shrinks the content when the keyboard opens, so the caption row stays above
        // it.
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .imePadding()
                .testTag("image_crop_caption_dialog"),
            color = Color(0xFF0E1116)
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Top action bar header
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0xFF161B22))
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Calls onDismiss directly but is disabled during sending, matching the
                    // onDismissRequest guard.
                    IconButton(
                        onClick = onDismiss,
                        modifier = Modifier.testTag("cancel_image_editor_btn"),
                        enabled = !isSending
                    ) {
                        Icon(Icons.Default.Close, contentDescription = null)
                    }
                    Text(
                        text = "Crop, Rotate & Caption",
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        IconButton(
                            onClick = { rotate90Degrees() },
                            modifier = Modifier.testTag("rotate_image_90_btn"),
                            enabled = bitmapState != null && !isSending
                        ) {
                            Icon(Icons.Default.Refresh, contentDescription = null)
                        }
                        // The same as tapping the Full Image chip, so it also selects that chip.
                        IconButton(
                            onClick = { applyAspectPreset("reset") },
                            modifier = Modifier.testTag("reset_crop_btn"),
                            enabled = bitmapState != null && !isSending
                        ) {
                            Icon(Icons.Default.Clear, contentDescription = null)
                        }
                    }
                }

                // Toolbar crop aspect selections
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0xFF161B22))
                        .padding(horizontal = 16.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The keys must match the strings handled in applyAspectPreset; the labels are
                    // only display text.
                    val presets = listOf(
                        "free" to "Free Crop",
                        "1:1" to "1:1 Square",
                        "4:3" to "4:3 Photo",
                        "reset" to "Full Image"
                    )
                    presets.forEach { (key, label) ->
                        val isSelected = selectedPreset == key
                        FilterChip(
                            selected = isSelected,
                            onClick = { applyAspectPreset(key) },
                            label = { Text(label, fontSize = 11.sp) },
                            leadingIcon = {
                                Icon(
                                    if (key == "1:1") Icons.Default.CropSquare else Icons.Default.CropFree,
                                    contentDescription = null,
                                    modifier = Modifier.size(14.dp)
                                )
                            },
                            colors = FilterChipDefaults.filterChipColors(
                                containerColor = Color(0xFF21262D),
                                labelColor = Color.LightGray,
                                iconColor = Color.LightGray,
                                selectedContainerColor = MessengerBlue,
                                selectedLabelColor = Color.White,
                                selectedLeadingIconColor = Color.White
                            )
                        )
                    }
                }

                // Image area with the crop overlay
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(16.dp)
                        .onSizeChanged { size ->
                            canvasWidth = size.width.toFloat().coerceAtLeast(1f)
                            // Placed after padding, so it records the inner area that the Canvas
                            // fills. Drag deltas are divided by this size.
                            canvasHeight = size.height.toFloat().coerceAtLeast(1f)
                        },
                    contentAlignment = Alignment.Center
                ) {
                    val bmp = bitmapState
                    // Three states: still decoding, decode failed (null), or ready to edit.
                    if (isLoading) {
                        CircularProgressIndicator(color = MessengerBlue)
                    } else if (bmp == null) {
                        Text("Could not load selected image.", color = Color.White, fontSize = 14.sp)
                    } else {
                        // Wrapping is repeated only when the bitmap instance changes, not on every
                        // recomposition during a drag.
                        val imageBitmap = remember(bmp) { bmp.asImageBitmap() }

                        // Canvas that moves or resizes the crop frame on drag
                        Canvas(
                            modifier = Modifier
                                .fillMaxSize()
                                .pointerInput(bmp, canvasWidth, canvasHeight) {
                                    // The keys restart the detector whenever the bitmap or the
                                    // canvas size changes. A drag from a corner handle resizes
                                    // the frame, one inside it moves it (handleCropDrag).
                                    handleCropDrag(
                                        bmp, canvasWidthState, canvasHeightState,
                                        cropLeftState, cropTopState, cropRightState, cropBottomState
                                    )
                                }
                        ) {
                            // Paint base image onto canvas
                            val displayDimensions = computeDisplayedImageRect(
                                size.width, size.height, bmp.width.toFloat(), bmp.height.toFloat()
                            )

                            // The bitmap is scaled into the fitted rectangle, rounded to whole
                            // pixels as the IntOffset/IntSize overload needs.
                            drawImage(
                                image = imageBitmap,
                                dstOffset = IntOffset(displayDimensions.left.roundToInt(), displayDimensions.top.roundToInt()),
                                dstSize = IntSize(displayDimensions.width.roundToInt(), displayDimensions.height.roundToInt())
                            )

                            // Overlay active cropping rectangle spanning workspace
                            val realImgLeft = displayDimensions.left
                            val realImgTop = displayDimensions.top
                            val realImgWidth = displayDimensions.width
                            val realImgHeight = displayDimensions.height

                            // Crop coordinates
                            val cLeft = realImgLeft + (cropLeft * realImgWidth)
                            // Fractions map onto the drawn image, not the whole canvas, for
                            // example top 150 px, height 500 px and cropTop 0.1 give cTop = 200.
                            val cTop = realImgTop + (cropTop * realImgHeight)
                            val cRight = realImgLeft + (cropRight * realImgWidth)
                            val cBottom = realImgTop + (cropBottom * realImgHeight)

                            // The floor of 1 px keeps the border, grid and side strips from
                            // getting a zero or negative size.
                            val activeW = (cRight - cLeft).coerceAtLeast(1f)
                            val activeH = (cBottom - cTop).coerceAtLeast(1f)

                            // Darken outside areas to highlight active crop zones
                            val scrimColor = Color.Black.copy(alpha = 0.55f)
                            // The top and bottom bands span the full image width, and the floors
                            // at zero keep their heights from going negative when the frame
                            // touches an edge.
                            drawRect(
                                color = scrimColor,
                                topLeft = Offset(realImgLeft, realImgTop),
                                size = Size(realImgWidth, (cTop - realImgTop).coerceAtLeast(0f))
                            )
                            drawRect(
                                color = scrimColor,
                                topLeft = Offset(realImgLeft, cBottom),
                                size = Size(realImgWidth, (realImgTop + realImgHeight - cBottom).coerceAtLeast(0f))
                            )
                            // The side strips cover only the frame's height, so they don't overlap
                            // the top and bottom bands and the scrim isn't drawn twice anywhere.
                            drawRect(
                                color = scrimColor,
                                topLeft = Offset(realImgLeft, cTop),
                                size = Size((cLeft - realImgLeft).coerceAtLeast(0f), activeH)
                            )
                            drawRect(
                                color = scrimColor,
                                topLeft = Offset(cRight, cTop),
                                size = Size((realImgLeft + realImgWidth - cRight).coerceAtLeast(0f), activeH)
                            )

                            // Crop frame border
                            drawRect(
                                color = Color.White,
                                topLeft = Offset(cLeft, cTop),
                                size = Size(activeW, activeH),
                                style = Stroke(width = 2.dp.toPx())
                            )

                            // Grid structure dividing thirds
                            val segW = activeW / 3f
                            // Divides the frame into thirds; the loop draws two vertical and two
                            // horizontal lines at 1/3 and 2/3.
                            val segH = activeH / 3f
                            val gridCol = Color.White.copy(alpha = 0.35f)
                            for (i in 1..2) {
                                drawLine(
                                    color = gridCol,
                                    start = Offset(cLeft + (i * segW), cTop),
                                    end = Offset(cLeft + (i * segW), cBottom),
                                    strokeWidth = 1.dp.toPx()
                                )
                                drawLine(
                                    color = gridCol,
                                    start = Offset(cLeft, cTop + (i * segH)),
                                    end = Offset(cRight, cTop + (i * segH)),
                                    strokeWidth = 1.dp.toPx()
                                )
                            }

                            // Corner handles
                            val handleSize = 8.dp.toPx()
                            // Handles are drawn at the four frame corners only. A drag that starts
                            // near a handle resizes the frame, one inside it moves the frame.
                            val corners = listOf(
                                Offset(cLeft, cTop),
                                Offset(cRight, cTop),
                                Offset(cLeft, cBottom),
                                Offset(cRight, cBottom)
                            )
                            // An 8 dp outer circle with a white inner dot at 45% of that radius.
                            corners.forEach { c ->
                                drawCircle(
                                    color = MessengerBlue,
                                    radius = handleSize,
                                    center = c
                                )
                                drawCircle(
                                    color = Color.White,
                                    radius = handleSize * 0.45f,
                                    center = c
                                )
                            }
                        }
                    }
                }

                // Bottom pane for caption and actions
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0xFF161B22))
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Grows up to three lines and then scrolls; leading and trailing spaces are
                    // trimmed only when sending.
                    OutlinedTextField(
                        value = captionText,
                        onValueChange = { captionText = it },
                        modifier = Modifier
                            .weight(1f)
                            .testTag("image_caption_input"),
                        placeholder = { Text("Add a caption...") },
                        singleLine = false,
                        maxLines = 3,
                        shape = RoundedCornerShape(24.dp),
                        colors = TextFieldDefaults.colors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            focusedContainerColor = Color(0xFF21262D),
                            unfocusedContainerColor = Color(0xFF21262D),
                            focusedIndicatorColor = MessengerBlue,
                            unfocusedIndicatorColor = Color.Transparent
                        )
                    )

                    Spacer(modifier = Modifier.width(10.dp))

                    IconButton(
                        onClick = { executeCropAndSend() },
                        modifier = Modifier
                            .size(48.dp)
                            .clip(CircleShape)
                            .background(MessengerBlue)
                            .testTag("confirm_send_cropped_image_btn"),
                        enabled = bitmapState != null && !isSending
                    ) {
                        // The spinner takes the icon's place while the save runs.
                        if (isSending) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(20.dp),
                                color = Color.White,
                                strokeWidth = 2.dp
                            )
                        } else {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.Send,
                                contentDescription = "Send edited photo",
                                tint = Color.White
                            )
                        }
                    }
                }
            }
        }
    }
}

// Fits the bitmap inside the canvas keeping its aspect ratio, centred
internal fun computeDisplayedImageRect(
    canvasW: Float,
    canvasH: Float,
    bmpW: Float,
    bmpH: Float
): DisplayedRect {
    // A bitmap with no size falls back to filling the whole canvas, which avoids a division by
    // zero.
    if (bmpW <= 0f || bmpH <= 0f) return DisplayedRect(0f, 0f, canvasW, canvasH)

    // The smaller ratio fits the image inside both sides, for example a 1000x800 canvas and a
    // 2000x1000 bitmap give scale 0.5, 1000x500 drawn and offY = 150.
    val scale = minOf(canvasW / bmpW, canvasH / bmpH)
    val finalW = bmpW * scale
    val finalH = bmpH * scale

    val offX = (canvasW - finalW) / 2f
    val offY = (canvasH - finalH) / 2f

    return DisplayedRect(offX, offY, finalW, finalH)
}

/**
 * Two passes over the stream are needed, one to read the size and one to decode with the sample
 * size taken from it. Any exception is logged and turns into null.
 */
internal fun decodeSampledBitmapFromUri(context: Context, uri: Uri, maxDimension: Int): Bitmap? {
    return try {
        // Decoding bounds only fills outWidth/outHeight without allocating pixels; if this fails
        // they stay non-positive and scale stays 1.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(uri)?.use { stream ->
            BitmapFactory.decodeStream(stream, null, options)
        }

        // inSampleSize is doubled in the loop, so it is always a power of two.
        var scale = 1
        val w = options.outWidth
        val h = options.outHeight
        if (w > maxDimension || h > maxDimension) {
            val halfW = w / 2
            val halfH = h / 2
            // For example a 6000x4000 image with a 2048 cap gives halfW 3000, which moves scale
            // from 1 to 2; then 1500 and 1000 are both below 2048, so scale 2 decodes about
            // 3000x2000.
            while (halfW / scale >= maxDimension || halfH / scale >= maxDimension) {
                scale *= 2
            }
        }

        val sampledOptions = BitmapFactory.Options().apply {
            inSampleSize = scale
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }

        // A fresh stream is opened because the bounds pass has already used up the first one; a
        // null stream yields a null bitmap.
        context.contentResolver.openInputStream(uri)?.use { inputStream ->
            BitmapFactory.decodeStream(inputStream, null, sampledOptions)
        }
    } catch (e: Exception) {
        // Errors such as a missing file or a permission failure become null, and the caller then
        // shows the load error.
        e.printStackTrace()
        null
    }
}

/**
 * Turns normalised fractions into an in-bounds pixel rectangle, copies it and writes it as a JPEG.
 * Returns null if anything throws.
 */
internal fun cropAndSaveBitmapToFile(
    context: Context,
    source: Bitmap,
    leftNorm: Float,
    topNorm: Float,
    rightNorm: Float,
    bottomNorm: Float
): File? {
    return try {
        // Start fractions are capped at 0.95, so at least 5% of each side remains for the crop.
        val l = leftNorm.coerceIn(0f, 0.95f)
        val t = topNorm.coerceIn(0f, 0.95f)

        val pixelLeft = (l * source.width).roundToInt().coerceIn(0, source.width - 1)
        val pixelTop = (t * source.height).roundToInt().coerceIn(0, source.height - 1)
        // Width is the fraction span clamped to 0.05..1 and then to the pixels left of pixelLeft,
        // for example width 1000, left 0.1 and right 0.9 give pixelLeft 100 and pixelWidth 800,
        // within the 900 available.
        val pixelWidth = ((rightNorm - leftNorm).coerceIn(0.05f, 1f) * source.width).roundToInt()
            .coerceIn(1, source.width - pixelLeft)
        val pixelHeight = ((bottomNorm - topNorm).coerceIn(0.05f, 1f) * source.height).roundToInt()
            .coerceIn(1, source.height - pixelTop)

        // This overload copies the sub-rectangle, so the caller's full bitmap stays unchanged.
        val finalBitmap = Bitmap.createBitmap(source, pixelLeft, pixelTop, pixelWidth, pixelHeight)
        // A millisecond timestamp gives each send its own name in the app cache directory.
        val cacheFile = File(context.cacheDir, "cropped_msg_${System.currentTimeMillis()}.jpg")
        FileOutputStream(cacheFile).use { fos ->
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 88, fos)
        }
        cacheFile
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
