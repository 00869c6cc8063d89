/*
 * Holds the fixed composable pieces of a fullscreen image viewer as stateless lambdas in one
 * object. One lambda fills a Coil subcompose image slot and chooses what to draw from the
 * painter's load state. Two draw white close and reset-zoom icons. The last two build a gesture
 * hint: the outer lambda wraps the inner text lambda in a translucent circular surface.
 */
package com.example.oschat.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ZoomOut
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageContent
import coil.compose.SubcomposeAsyncImageScope

internal object FullscreenImageViewerSlots {
  internal val imageContent: @Composable SubcomposeAsyncImageScope.() -> Unit = @Composable {
    when(painter.state) {
      is AsyncImagePainter.State.Loading -> {
        // Loading and Error both fill the whole slot and centre their child, so the spinner or the
        // message sits in the middle of the image area.
        Box(
          modifier = Modifier.fillMaxSize(),
          contentAlignment = Alignment.Center
        ) {
          CircularProgressIndicator(color = Color.White)
        }
      }
      is AsyncImagePainter.State.Error -> {
        Box(
          modifier = Modifier.fillMaxSize(),
          contentAlignment = Alignment.Center
        ) {
          Text(text = "Failed to load image", color = Color.White, fontSize = 14.sp)
        }
      }
      else -> {
        // Draw the loaded image
        SubcomposeAsyncImageContent()
      }
    }
  }

  internal val closeIcon: @Composable () -> Unit = @Composable {
    Icon(imageVector = Icons.Default.Close, contentDescription = "Close", tint = Color.White)
  }

  internal val resetZoomIcon: @Composable () -> Unit = @Composable {
    Icon(imageVector = Icons.Default.ZoomOut, contentDescription = "Reset Zoom", tint = Color.White)
  }

  internal val hintText: @Composable () -> Unit = @Composable {
    Text(text = "Pinch to zoom • Double tap to expand",
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp), color =
        Color.White.copy(alpha = 0.8f), fontSize = 12.sp)
  }

  internal val hint: @Composable AnimatedVisibilityScope.() -> Unit = @Composable {
    // The half-transparent black behind the 80%-alpha white text gives the hint contrast. The text
    // lambda is read through the object each time this lambda runs.
    Surface(shape = CircleShape, color = Color.Black.copy(alpha = 0.5f),
        content = FullscreenImageViewerSlots.hintText)
  }
}
