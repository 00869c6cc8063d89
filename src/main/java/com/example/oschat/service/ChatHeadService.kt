/*
 * Keeps the chat head over other apps. ChatHeadManager starts it with the chat to show (the extras
 * extra_chat_name, extra_chat_id and extra_chat_type) and stops it when the last head goes or chat
 * heads are turned off. It runs in the foreground with a quiet notification on
 * OSChatApplication.CHANNEL_CHAT_HEAD and, while the overlay permission is granted, puts a round
 * bubble with the chat's initials on the screen through the WindowManager. The bubble follows the
 * finger when dragged, and a tap opens MainActivity on the chat. While the app itself is in front
 * the bubble is hidden, because FloatingChatHeadOverlay draws the heads there.
 */
package com.example.oschat.service

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.IBinder
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.TextView
import androidx.compose.ui.graphics.toArgb
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.example.MainActivity
import com.example.OSChatApplication
import com.example.ui.theme.MessengerBlue
import kotlin.math.abs

class ChatHeadService : Service() {

    private val windowManager by lazy { getSystemService(WINDOW_SERVICE) as WindowManager }
    private var bubble: TextView? = null
    private var chatName = "OS Chat"
    private var chatId = 0L
    private var chatType = "dm"

    /** Hides the bubble while any of the app's activities is started, shows it again after. */
    private val appInFrontObserver = LifecycleEventObserver { _, _ -> updateBubbleVisibility() }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        ProcessLifecycleOwner.get().lifecycle.addObserver(appInFrontObserver)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "com.example.oschat.action.STOP_CHAT_HEAD") {
            stopSelf()
            return START_NOT_STICKY
        }
        if (intent != null) {
            chatName = intent.getStringExtra("extra_chat_name") ?: chatName
            chatId = intent.getLongExtra("extra_chat_id", chatId)
            chatType = intent.getStringExtra("extra_chat_type") ?: chatType
        }
        val notification = NotificationCompat.Builder(this, OSChatApplication.CHANNEL_CHAT_HEAD)
            .setSmallIcon(android.R.drawable.sym_action_chat)
            .setContentTitle(chatName)
            .setOngoing(true)
            .build()
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE else 0
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, type)

        if (ChatHeadManager.hasOverlayPermission(this)) showBubble() else removeBubble()
        return START_NOT_STICKY
    }

    private fun showBubble() {
        val view = bubble ?: TextView(this).also { view ->
            view.gravity = Gravity.CENTER
            view.setTextColor(Color.WHITE)
            view.textSize = 20f
            view.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(MessengerBlue.toArgb())
            }
            view.setOnClickListener { openChat() }
            view.setOnTouchListener(BubbleDragListener())
            val size = (56 * resources.displayMetrics.density).toInt()
            val params = WindowManager.LayoutParams(
                size, size,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            ).apply {
                gravity = Gravity.TOP or Gravity.START
                y = size * 2
            }
            windowManager.addView(view, params)
            bubble = view
        }
        view.text = chatName.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
            .take(2).joinToString("") { it.first().uppercase() }
        updateBubbleVisibility()
    }

    private fun updateBubbleVisibility() {
        val appInFront = ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        bubble?.visibility = if (appInFront) View.GONE else View.VISIBLE
    }

    /** Opens the app on the chat; MainActivity.parseIntent reads the same three extras. */
    private fun openChat() {
        val intent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            putExtra("extra_chat_name", chatName)
            putExtra("extra_chat_id", chatId)
            putExtra("extra_chat_type", chatType)
        }
        startActivity(intent)
    }

    private fun removeBubble() {
        bubble?.let { windowManager.removeView(it) }
        bubble = null
    }

    override fun onDestroy() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(appInFrontObserver)
        removeBubble()
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    /** Moves the bubble with the finger; a touch that stays within the touch slop is a tap. */
    private inner class BubbleDragListener : View.OnTouchListener {
        private var startX = 0
        private var startY = 0
        private var downRawX = 0f
        private var downRawY = 0f
        private var moved = false

        override fun onTouch(view: View, event: MotionEvent): Boolean {
            val params = view.layoutParams as WindowManager.LayoutParams
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startX = params.x
                    startY = params.y
                    downRawX = event.rawX
                    downRawY = event.rawY
                    moved = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - downRawX
                    val dy = event.rawY - downRawY
                    val slop = ViewConfiguration.get(view.context).scaledTouchSlop
                    if (moved || abs(dx) > slop || abs(dy) > slop) {
                        moved = true
                        params.x = startX + dx.toInt()
                        params.y = startY + dy.toInt()
                        windowManager.updateViewLayout(view, params)
                    }
                }
                MotionEvent.ACTION_UP -> if (!moved) view.performClick()
            }
            return true
        }
    }

    private companion object {
        const val NOTIFICATION_ID = 1001
    }
}
