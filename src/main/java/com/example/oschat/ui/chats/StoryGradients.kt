/*
 * Holds five fixed two-colour vertical gradient brushes and maps a string key to one of them. This
 * lets a stored gradient name be turned back into a Brush.
 */
package com.example.oschat.ui.chats

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

object StoryGradients {
    val g1 = Brush.verticalGradient(
        listOf(
            Color(0xFFFF512F), 
            Color(0xFFDD2476)  
        )
    )
    val g2 = Brush.verticalGradient(
        listOf(
            Color(0xFF2193B0), 
            Color(0xFF6DD5ED)  
        )
    )
    val g3 = Brush.verticalGradient(
        listOf(
            Color(0xFF11998E), 
            Color(0xFF38EF7D)  
        )
    )
    val g4 = Brush.verticalGradient(
        listOf(
            Color(0xFF8E2DE2), 
            Color(0xFF4A00E0)  
        )
    )
    val g5 = Brush.verticalGradient(
        listOf(
            Color(0xFF0F2027), 
            Color(0xFF2C5364)  
        )
    )

    /**
     * Any key other than g2 to g5, including null or an unknown name, falls back to g1, so callers
     * always get a brush.
     */
    fun getBrush(name: String?): Brush {
        return when (name) {
            "g2" -> g2
            "g3" -> g3
            "g4" -> g4
            "g5" -> g5
            else -> g1
        }
    }
}
