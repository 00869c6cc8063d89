/*
 * Decodes the image at a Uri on the IO dispatcher by calling decodeSampledBitmapFromUri with 1440,
 * and returns its nullable result unchanged.
 */
package com.example.oschat.ui.chats

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun decodeCropBitmap(context: Context, imageUri: Uri): Bitmap? =
    withContext(Dispatchers.IO) { decodeSampledBitmapFromUri(context, imageUri, 1440) }
