/*
 * Plays one voice clip at a time through a single shared MediaPlayer and exposes Compose state for
 * the playing URL, speed, progress and elapsed seconds. play either toggles off the clip already
 * playing, or tears down the old player and prepares the new one asynchronously; the prepared
 * listener starts playback and publishes state. The player pushes no progress, so callers must
 * poll refreshPlaybackProgress while a clip plays. stop resets all state and is reached from
 * completion, errors and failed setup.
 */
package com.example.oschat.ui.chats

import android.content.Context
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object VoicePlayerManager {
    private var mediaPlayer: MediaPlayer? = null
    
    var currentlyPlayingUrl by mutableStateOf<String?>(null)
        private set
        
    var playbackSpeed by mutableFloatStateOf(1.0f)
        private set
        
    var playbackProgress by mutableFloatStateOf(0.0f)
        private set
        
    var currentPositionSeconds by mutableIntStateOf(0)
        private set

    fun play(
        context: Context,
        audioUrl: String,
        onFinished: () -> Unit = {}
    ) {
        try {
            // A second tap on the same URL stops it. currentlyPlayingUrl is only set once the clip
            // is prepared, so a tap during preparation releases that player and starts a fresh
            // one.
            if (currentlyPlayingUrl == audioUrl) {
                stop()
                return
            }
            
            stop() // Stop any playing audio before switching tracks
            
            // Held before setDataSource, so stop() in the catch below releases it if that throws.
            MediaPlayer().also { mediaPlayer = it }.apply {
                setDataSource(context, Uri.parse(audioUrl))
                setOnPreparedListener { mp ->
                    applySpeedToPlayer(mp, playbackSpeed)
                    mp.start()
                    // State is published only here, so the UI shows a clip as playing once it has
                    // actually started.
                    this@VoicePlayerManager.currentlyPlayingUrl = audioUrl
                    this@VoicePlayerManager.playbackProgress = 0f
                    this@VoicePlayerManager.currentPositionSeconds = 0
                }
                setOnCompletionListener {
                    this@VoicePlayerManager.stop()
                    onFinished()
                }
                setOnErrorListener { _, _, _ ->
                    this@VoicePlayerManager.stop()
                    // Returning true marks the error as handled, so the completion listener is not
                    // also called and onFinished does not run.
                    true
                }
                prepareAsync()
            }
        } catch (e: Exception) {
            Log.e("VoicePlayerManager", "Failed to play audio: $audioUrl", e)
            stop()
        }
    }

    fun cyclePlaybackSpeed(): Float {
        // Cycles 1.0 to 1.5 to 2.0 and back to 1.0. The thresholds snap any in-between value to
        // the next step, e.g. 1.3 goes to 2.0.
        val nextSpeed = when {
            playbackSpeed < 1.25f -> 1.5f
            playbackSpeed < 1.75f -> 2.0f
            else -> 1.0f
        }
        
        playbackSpeed = nextSpeed
        
        mediaPlayer?.let { player ->
            if (currentlyPlayingUrl != null) {
                applySpeedToPlayer(player, nextSpeed)
            }
        }
        return nextSpeed
    }
    
    private fun applySpeedToPlayer(mp: MediaPlayer, speed: Float) {
        try {
            val isPlaying = mp.isPlaying
            val params = mp.playbackParams ?: PlaybackParams()
            params.speed = speed
            mp.playbackParams = params
            // Setting playbackParams can start a paused player, so a player that was not playing
            // is paused again.
            if (!isPlaying) {
                mp.pause()
            }
        } catch (e: Exception) {
            Log.w("VoicePlayerManager", "Playback speed adjustment not supported on this stream", e)
        }
    }

    fun refreshPlaybackProgress() {
        val player = mediaPlayer ?: return
        try {
            if (player.isPlaying) {
                val pos = player.currentPosition.coerceAtLeast(0)
                // Guard against division by zero for unknown durations
                val dur = player.duration.coerceAtLeast(1)
                playbackProgress = (pos.toFloat() / dur).coerceIn(0f, 1f)
                // Whole seconds, truncated: 2999 ms shows as 2.
                currentPositionSeconds = pos / 1000
            }
        } catch (e: Exception) {
            // Unstarted or released player state errors
        }
    }

    fun stop() {
        try {
            mediaPlayer?.apply {
                if (isPlaying) stop()
                release()
            }
        } catch (_: Exception) {}
        mediaPlayer = null
        currentlyPlayingUrl = null
        playbackProgress = 0f
        currentPositionSeconds = 0
    }
    
    fun isPlaying(audioUrl: String?): Boolean {
        return audioUrl != null && currentlyPlayingUrl == audioUrl
    }
}
