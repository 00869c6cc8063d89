/*
 * Crops the bitmap through cropBitmapToFile on the IO dispatcher. It then resumes in the caller's
 * context, clears the processing flag, and either passes the file and trimmed caption to the
 * callback or shows a failure toast.
 */
package com.example.oschat.ui.chats

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import java.io.File

suspend fun cropAndDeliverEditedImage(
    onSendEditedImage: (File, String) -> Unit,
    context: Context,
    bmp: Bitmap,
    cropLeft: MutableFloatState,
    cropTop: MutableFloatState,
    cropRight: MutableFloatState,
    cropBottom: MutableFloatState,
    isProcessingSend: MutableState<Boolean>,
    captionText: MutableState<String>
) {
    val finalFile = cropBitmapToFile(
        context,
        bmp,
        cropLeft,
        cropTop,
        cropRight,
        cropBottom
    )
    // The flag is cleared before branching, so the busy state ends whether or not a file was
    // produced.
    isProcessingSend.value = false
    if (finalFile != null) {
        onSendEditedImage(finalFile, captionText.value.trim())
    } else {
        Toast.makeText(context, "Failed to process image", Toast.LENGTH_SHORT).show()
    }
}
