/*
 * Crops a bitmap to the current crop fractions and saves it through cropAndSaveBitmapToFile on the
 * IO dispatcher, returning its nullable File.
 */
package com.example.oschat.ui.chats

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableFloatState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun cropBitmapToFile(
    context: Context,
    bmp: Bitmap,
    cropLeft: MutableFloatState,
    cropTop: MutableFloatState,
    cropRight: MutableFloatState,
    cropBottom: MutableFloatState,
): File? {
    // The four states are read inside this block, so their values when the block starts are the
    // ones used.
    return withContext(Dispatchers.IO) {
        cropAndSaveBitmapToFile(
            context,
            bmp,
            cropLeft.floatValue,
            cropTop.floatValue,
            cropRight.floatValue,
            cropBottom.floatValue
        )
    }
}
