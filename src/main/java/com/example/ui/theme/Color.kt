/*
 * Shared palette of fixed colors that the light and dark color schemes and other UI code read by
 * name.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

val MessengerBlue = Color(0xFF0084FF)
val MessengerBlueDark = Color(0xFF0066CC)
val MessengerLightBlue = Color(0xFFE7F3FF)
val OnlineGreen = Color(0xFF31A24C)
val DhahabGold = Color(0xFFF59E0B)

val NeutralDark = Color(0xFF0F1419)
val NeutralMedium = Color(0xFF65676B)
val NeutralLight = Color(0xFFF0F2F5)
val NeutralBorder = Color(0xFFE4E6EB)

val BubbleIncomingLight = Color(0xFFE4E6EB)
val BubbleIncomingDark = Color(0xFF2E333D)
/**
 * Holds the same value as MessengerBlue but is a separate constant, so changing one does not
 * change the other.
 */
val BubbleOutgoing = Color(0xFF0084FF)

val ErrorRed = Color(0xFFE41E3F)
