package com.example.oschat.ui.chats

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

object ChatWallpaperThemes {
    /**
     * Each preset has an id, a display name and a colour. All presets except the default also list
     * gradient colours, which the brush draws top to bottom in list order.
     */
    val presets = listOf(
        WallpaperPreset("default", "Default", Color(0xFFF3F4F6)),
        WallpaperPreset(
            "ocean",
            "Ocean Breeze",
            Color(0xFF0284C7),
            listOf(Color(0xFF0F172A), Color(0xFF0369A1), Color(0xFF0284C7))
        ),
        WallpaperPreset(
            "sunset",
            "Sunset Glow",
            Color(0xFFE11D48),
            listOf(Color(0xFF4C0519), Color(0xFF9F1239), Color(0xFFE11D48), Color(0xFFFB923C))
        ),
        WallpaperPreset(
            "cyber_purple",
            "Midnight Violet",
            Color(0xFF7C3AED),
            listOf(Color(0xFF1E1B4B), Color(0xFF4C1D95), Color(0xFF7C3AED))
        ),
        WallpaperPreset(
            "emerald",
            "Emerald Forest",
            Color(0xFF059669),
            listOf(Color(0xFF022C22), Color(0xFF065F46), Color(0xFF059669))
        ),
        WallpaperPreset(
            "charcoal",
            "Dark Carbon",
            Color(0xFF18181B),
            listOf(Color(0xFF09090B), Color(0xFF18181B), Color(0xFF27272A))
        ),
        WallpaperPreset(
            "pastel_rose",
            "Rose Blossom",
            Color(0xFFF472B6),
            listOf(Color(0xFF831843), Color(0xFFBE185D), Color(0xFFF472B6))
        ),
        WallpaperPreset(
            "warm_amber",
            "Warm Amber",
            Color(0xFFD97706),
            listOf(Color(0xFF451A03), Color(0xFF92400E), Color(0xFFD97706))
        )
    )

    fun getBrushForWallpaper(wallpaperId: String?): Brush? {
        // Null, blank and default ids return null before any lookup, so the default preset never
        // produces a brush.
        if (wallpaperId.isNullOrBlank() || wallpaperId == "default") return null
        val preset = presets.find { it.id == wallpaperId }
        // An id that matches no preset also gives null.
        return preset?.gradientColors?.let { Brush.verticalGradient(it) }
    }

    fun isCustomImage(wallpaperId: String?): Boolean {
        return wallpaperId != null && (
            wallpaperId.startsWith("image:") ||
            wallpaperId.startsWith("content://") ||
            wallpaperId.startsWith("file://")
        )
    }
    
    fun getCustomImageUri(wallpaperId: String?): String? {
        return when {
            wallpaperId == null -> null
            wallpaperId.startsWith("image:") -> wallpaperId.removePrefix("image:")
            wallpaperId.startsWith("content://") || wallpaperId.startsWith("file://") -> wallpaperId
            else -> null
        }
    }
}
