/*
 * Returns a new bitmap rotated 90 degrees clockwise, using filtered sampling.
 */
package com.example.oschat.ui.chats

import android.graphics.Bitmap
import android.graphics.Matrix

fun rotateBitmap90(bm: Bitmap): Bitmap {
    val matrix = Matrix().apply { postRotate(90f) }
    return Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, true)
}
