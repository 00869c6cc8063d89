/*
 * Turns pointer drags into edits of a crop rectangle that is stored as four fractions of the
 * displayed image, each between 0 and 1. On drag start, the touch point is compared with that
 * rectangle in canvas pixels to pick a corner handle or the whole rectangle. Each later drag delta
 * is divided by the displayed image size, applied to the chosen edges, and clamped to the image
 * bounds and a minimum size. The canvas size and crop values live in shared mutable states that
 * the caller reads.
 */
package com.example.oschat.ui.chats

import android.graphics.Bitmap
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.abs

internal suspend fun PointerInputScope.handleCropDrag(
    bmp: Bitmap,
    canvasWidthPx: MutableFloatState,
    canvasHeightPx: MutableFloatState,
    cropLeft: MutableFloatState,
    cropTop: MutableFloatState,
    cropRight: MutableFloatState,
    cropBottom: MutableFloatState,
) {
    // 0 = none, 1..4 = top-left, top-right, bottom-left, bottom-right corner, 5 = move whole rect
    var activeHandle = 0
    // The handle picked in onDragStart stays fixed for every onDrag call of the same gesture, and
    // the displayed rectangle is recomputed from the current states each time.
    detectDragGestures(
        onDragStart = { offset ->
            val displayed = computeDisplayedImageRect(
                canvasWidthPx.floatValue,
                canvasHeightPx.floatValue,
                bmp.width.toFloat(),
                bmp.height.toFloat()
            )
            val left = displayed.left + (cropLeft.floatValue * displayed.width)
            val top = displayed.top + (cropTop.floatValue * displayed.height)
            val right = displayed.left + (cropRight.floatValue * displayed.width)
            val bottom = displayed.top + (cropBottom.floatValue * displayed.height)
            val edgeThreshold = 64f
            activeHandle = when {
                // Corners are tested before the interior and in this order, so a touch within 64
                // px of two corners of a small rectangle selects the earlier one.
                abs(offset.x - left) < edgeThreshold && abs(offset.y - top) < edgeThreshold -> 1
                abs(offset.x - right) < edgeThreshold && abs(offset.y - top) < edgeThreshold -> 2
                abs(offset.x - left) < edgeThreshold && abs(offset.y - bottom) < edgeThreshold -> 3
                abs(offset.x - right) < edgeThreshold && abs(offset.y - bottom) < edgeThreshold -> 4
                // The ranges are inclusive, so a touch on an edge away from the corners moves the
                // whole rectangle, and a touch outside it selects nothing.
                offset.x in left..right && offset.y in top..bottom -> 5
                else -> 0
            }
        },
        onDrag = { change, dragAmount ->
            change.consume()
            val displayed = computeDisplayedImageRect(
                canvasWidthPx.floatValue,
                canvasHeightPx.floatValue,
                bmp.width.toFloat(),
                bmp.height.toFloat()
            )
            if (displayed.width <= 1f || displayed.height <= 1f) return@detectDragGestures

            val dxNorm = dragAmount.x / displayed.width
            val dyNorm = dragAmount.y / displayed.height
            val minSize = 0.15f
            when (activeHandle) {
                // Each edge is clamped against its opposite edge so the crop keeps at least 0.15
                // of the image; with cropRight at 0.5, cropLeft stops at 0.35. A 50 px drag on a
                // 500 px wide image adds 0.1.
                1 -> {
                    cropLeft.floatValue = (cropLeft.floatValue + dxNorm).coerceIn(0f, cropRight.floatValue - minSize)
                    cropTop.floatValue = (cropTop.floatValue + dyNorm).coerceIn(0f, cropBottom.floatValue - minSize)
                }
                2 -> {
                    cropRight.floatValue = (cropRight.floatValue + dxNorm).coerceIn(cropLeft.floatValue + minSize, 1f)
                    cropTop.floatValue = (cropTop.floatValue + dyNorm).coerceIn(0f, cropBottom.floatValue - minSize)
                }
                3 -> {
                    cropLeft.floatValue = (cropLeft.floatValue + dxNorm).coerceIn(0f, cropRight.floatValue - minSize)
                    cropBottom.floatValue = (cropBottom.floatValue + dyNorm).coerceIn(cropTop.floatValue + minSize, 1f)
                }
                4 -> {
                    cropRight.floatValue = (cropRight.floatValue + dxNorm).coerceIn(cropLeft.floatValue + minSize, 1f)
                    cropBottom.floatValue = (cropBottom.floatValue + dyNorm).coerceIn(cropTop.floatValue + minSize, 1f)
                }
                // Moving keeps the width and height and clamps only the origin; with width 0.4 and
                // left 0.55, a drag of 0.1 clamps left to 0.6 and gives right 1.0.
                5 -> {
                    val width = cropRight.floatValue - cropLeft.floatValue
                    val height = cropBottom.floatValue - cropTop.floatValue
                    val newLeft = (cropLeft.floatValue + dxNorm).coerceIn(0f, 1f - width)
                    val newTop = (cropTop.floatValue + dyNorm).coerceIn(0f, 1f - height)
                    cropLeft.floatValue = newLeft
                    cropRight.floatValue = newLeft + width
                    cropTop.floatValue = newTop
                    cropBottom.floatValue = newTop + height
                }
            }
        }
    )
}
