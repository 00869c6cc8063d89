/*
 * Turns drag gestures on a floating chat bubble into position changes and, on release, either
 * removes the chat or springs the bubble to the nearer side edge. Each drag delta is added to the
 * shared offsetX and offsetY animatables from a coroutine in scope, while isDragging tells the
 * caller a drag is under way. On release the current offsets are tested against a bottom-center
 * dismiss zone, and both axes are then animated independently.
 */
package com.example.oschat.ui.components

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.example.oschat.service.ActiveChatHead
import com.example.oschat.service.ChatHeadManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun PointerInputScope.detectChatHeadDrag(
    isDragging: MutableState<Boolean>,
    screenHeightPx: Float,
    density: Density,
    screenWidthPx: Float,
    offsetY: Animatable<Float, AnimationVector1D>,
    offsetX: Animatable<Float, AnimationVector1D>,
    context: Context,
    head: ActiveChatHead,
    bubbleSizePx: Float,
    scope: CoroutineScope,
) = detectDragGestures(
    onDragStart = { isDragging.value = true },
    onDragEnd = {
        isDragging.value = false

        // Check if in dismiss zone (bottom center)
        val dismissZoneTop = screenHeightPx - density.run { 140.dp.toPx() }
        val dismissZoneLeft = screenWidthPx / 2 - density.run { 70.dp.toPx() }
        val dismissZoneRight = screenWidthPx / 2 + density.run { 70.dp.toPx() }

        if (offsetY.value > dismissZoneTop && offsetX.value in dismissZoneLeft..dismissZoneRight) {
            // The zone test uses the bubble's top-left offset, not its center: the bottom 140dp of
            // the screen, within 70dp either side of the horizontal middle.
            ChatHeadManager.removeChatHead(context, head.chatId)
        } else {
            // Snap to nearest edge
            val targetX = if (offsetX.value + bubbleSizePx / 2 < screenWidthPx / 2) {
                density.run { 12.dp.toPx() }
            } else {
                // Example: width 1080px, bubble 150px, density 3 gives a 36px margin, so the right
                // target is 1080 - 150 - 36 = 894px.
                screenWidthPx - bubbleSizePx - density.run { 12.dp.toPx() }
            }
            // Keeps the bubble at least 60dp below the top and 90dp above the bottom.
            val clampedY = offsetY.value.coerceIn(
                density.run { 60.dp.toPx() },
                screenHeightPx - bubbleSizePx - density.run { 90.dp.toPx() },
            )

            // Separate launches let the X and Y axes animate at the same time with different
            // springs.
            scope.launch {
                offsetX.animateTo(
                    targetX,
                    animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy),
                )
            }
            scope.launch {
                offsetY.animateTo(
                    clampedY,
                    animationSpec = spring(dampingRatio = Spring.DampingRatioNoBouncy),
                )
            }
        }
    },
    onDragCancel = { isDragging.value = false },
    onDrag = { change, dragAmount ->
        change.consume()
        scope.launch {
            // Both snaps run in one coroutine, so X is updated before Y for each delta.
            offsetX.snapTo(offsetX.value + dragAmount.x)
            offsetY.snapTo(offsetY.value + dragAmount.y)
        }
    },
)
