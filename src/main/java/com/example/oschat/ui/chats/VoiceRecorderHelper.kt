/*
 * Records microphone audio to an AAC file in the cache directory and exposes Compose state for
 * recording status, elapsed count and an 18-bar amplitude strip. The helper has no timer of its
 * own. The duration only grows when callers invoke tickDuration, one count per call, and the bars
 * only move when callers invoke sampleAmplitude while recording. stopRecording hands back the file
 * and duration only if the output looks usable. cancelRecording and every failure path delete the
 * file, so at most one recording file is held at a time.
 */
package com.example.oschat.ui.chats

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.io.File

class VoiceRecorderHelper(private val context: Context) {
    private var mediaRecorder: MediaRecorder? = null
    private var activeRecordingFile: File? = null

    var isRecording by mutableStateOf(false)
        private set
        
    var recordingDurationSeconds by mutableIntStateOf(0)
        private set
        
    var liveAmplitudes by mutableStateOf<List<Float>>(List(18) { 0.25f })
        private set

    fun startRecording(): Boolean {
        // Starting while already recording discards the earlier recording rather than keeping two
        // recorders.
        if (isRecording) {
            cancelRecording()
        }
        
        return try {
            val file = File(context.cacheDir, "voice_${System.currentTimeMillis()}.m4a")
            activeRecordingFile = file
            
            val recorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                MediaRecorder(context)
            } else {
                MediaRecorder()
            }
            // Stored before setup so a failed setup still releases it
            mediaRecorder = recorder
            recorder.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioEncodingBitRate(96000)
                setAudioSamplingRate(44100)
                setOutputFile(file.absolutePath)
                prepare()
                start()
            }
            
            isRecording = true
            recordingDurationSeconds = 0
            liveAmplitudes = List(18) { 0.25f }
            true
        } catch (e: Exception) {
            Log.e("VoiceRecorderHelper", "Failed to start audio recording", e)
            // Undoes partial setup: the recorder stored above is released and the partial file
            // deleted, leaving state as if start was never called.
            mediaRecorder?.release()
            mediaRecorder = null
            activeRecordingFile?.delete()
            activeRecordingFile = null
            isRecording = false
            false
        }
    }

    fun stopRecording(): Pair<File, Int>? {
        if (!isRecording) return null
        
        return try {
            mediaRecorder?.apply {
                try {
                    // stop can throw, e.g. when called almost immediately after start. The
                    // exception is swallowed so release still runs, and the size check below
                    // decides whether the file is kept.
                    stop()
                } catch (e: Exception) {
                    Log.w("VoiceRecorderHelper", "Stop called too early or failed", e)
                }
                release()
            }
            mediaRecorder = null
            isRecording = false
            
            val file = activeRecordingFile
            val duration = recordingDurationSeconds
            activeRecordingFile = null
            recordingDurationSeconds = 0
            
            // Files of 500 bytes or less are treated as empty and deleted, returning null. A kept
            // clip reports at least 1, so a stop before the first tick gives 1 rather than 0.
            if (file != null && file.exists() && file.length() > 500) {
                Pair(file, duration.coerceAtLeast(1))
            } else {
                file?.delete()
                null
            }
        } catch (e: Exception) {
            Log.e("VoiceRecorderHelper", "Error stopping recording", e)
            cancelRecording()
            null
        }
    }

    fun cancelRecording() {
        try {
            mediaRecorder?.apply {
                try { stop() } catch (_: Exception) {}
                release()
            }
        } catch (_: Exception) {}
        mediaRecorder = null
        isRecording = false
        activeRecordingFile?.delete()
        activeRecordingFile = null
        recordingDurationSeconds = 0
    }

    fun sampleAmplitude() {
        if (!isRecording) return
        var maxAmp = 0
        try {
            maxAmp = mediaRecorder?.maxAmplitude ?: 0
        } catch (_: Exception) {}
        // Normalize MediaRecorder amplitude (0 to 32767) with a minimum bar height.
        val normalized = (maxAmp / 18000f).coerceIn(0.18f, 1.0f)
        // Drops the oldest bar and appends the newest, keeping the list at its starting length of
        // 18.
        liveAmplitudes = liveAmplitudes.drop(1) + normalized
    }

    fun tickDuration() {
        if (isRecording) {
            recordingDurationSeconds += 1
        }
    }

    fun release() {
        cancelRecording()
    }
}
