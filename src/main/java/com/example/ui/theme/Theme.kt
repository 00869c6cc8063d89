/*
 * Picks a Material 3 color scheme from a dark-mode flag and an optional dynamic-color flag, then
 * wraps content in MaterialTheme with that scheme and the shared Typography. The dark flag is also
 * published through LocalIsDarkTheme so descendants can branch on it without inspecting colors.
 * MyApplicationTheme forwards its arguments unchanged, so both entry points render alike.
 */
package com.example.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Defaults to false, so a read outside OSChatTheme sees light mode whatever the system setting.
 */
val LocalIsDarkTheme = compositionLocalOf { false }

private val DarkColorScheme = darkColorScheme(
    primary = MessengerBlue,
    onPrimary = Color.White,
    primaryContainer = Color(0xFF1E293B),
    onPrimaryContainer = Color.White,
    secondary = MessengerLightBlue,
    onSecondary = NeutralDark,
    background = Color(0xFF121417),
    onBackground = Color.White,
    surface = Color(0xFF181B20),
    onSurface = Color.White,
    surfaceVariant = Color(0xFF232730),
    onSurfaceVariant = Color(0xFFB0B3B8),
    outline = Color(0xFF393E46)
)

private val LightColorScheme = lightColorScheme(
    primary = MessengerBlue,
    onPrimary = Color.White,
    primaryContainer = MessengerLightBlue,
    onPrimaryContainer = MessengerBlueDark,
    secondary = NeutralLight,
    onSecondary = NeutralDark,
    background = Color.White,
    onBackground = NeutralDark,
    surface = Color.White,
    onSurface = NeutralDark,
    surfaceVariant = NeutralLight,
    onSurfaceVariant = NeutralMedium,
    outline = NeutralBorder
)

@Composable
fun OSChatTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // Dynamic color needs API level S or later; on older devices this branch is skipped and
        // the fixed schemes below apply even when dynamicColor is true.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    // The provided value is darkTheme itself, not derived from the chosen scheme, so it stays
    // correct when dynamic colors are used.
    CompositionLocalProvider(LocalIsDarkTheme provides darkTheme) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = Typography,
            content = content
        )
    }
}

@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    OSChatTheme(darkTheme, dynamicColor, content)
}
