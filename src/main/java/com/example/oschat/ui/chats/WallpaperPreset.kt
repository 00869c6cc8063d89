/*
 * Pairs a wallpaper id and name with a color and optional gradient.
 */
package com.example.oschat.ui.chats

import androidx.compose.ui.graphics.Color

data class WallpaperPreset(
    val id: String,
    val name: String,
    val primaryColor: Color,
    val gradientColors: List<Color>? = null
)
