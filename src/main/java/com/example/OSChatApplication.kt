/*
 * Builds the process-wide objects once, when the application starts. It creates the session
 * manager, the database, the API client and every repository, and registers the notification
 * channels. Each object is a `lateinit` property with a private setter, so only `onCreate` assigns
 * it. Screens reach these objects by casting `application`, as `MainActivity` does. Reading any of
 * them before `onCreate` has run throws `UninitializedPropertyAccessException`. The companion also
 * keeps the running instance and the channel ids that notifications must use.
 */
package com.example

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.example.oschat.data.api.ApiClient
import com.example.oschat.data.local.AppDatabase
import com.example.oschat.data.local.SessionManager
import com.example.oschat.data.repository.AiRepository
import com.example.oschat.data.repository.AppStatusRepository
import com.example.oschat.data.repository.AuthRepository
import com.example.oschat.data.repository.DiscoveryRepository
import com.example.oschat.data.repository.FeedRepository
import com.example.oschat.data.repository.FriendsRepository
import com.example.oschat.data.repository.MembershipRepository
import com.example.oschat.data.repository.MessengerRepository
import com.example.oschat.data.repository.NotificationsRepository
import com.example.oschat.data.repository.StoriesRepository
import com.example.oschat.data.repository.UsersRepository

class OSChatApplication : Application() {

    lateinit var sessionManager: SessionManager
        private set

    lateinit var database: AppDatabase
        private set

    lateinit var authRepository: AuthRepository
        private set

    lateinit var messengerRepository: MessengerRepository
        private set

    lateinit var friendsRepository: FriendsRepository
        private set

    lateinit var usersRepository: UsersRepository
        private set

    lateinit var aiRepository: AiRepository
        private set

    lateinit var notificationsRepository: NotificationsRepository
        private set

    lateinit var membershipRepository: MembershipRepository
        private set

    lateinit var appStatusRepository: AppStatusRepository
        private set

    lateinit var storiesRepository: StoriesRepository
        private set

    lateinit var feedRepository: FeedRepository
        private set

    lateinit var discoveryRepository: DiscoveryRepository
        private set

    override fun onCreate() {
        super.onCreate()
        // Assigned before anything else, so the companion reference is usable from the very start
        // of `onCreate`.
        instance = this

        // Initialize local persistence managers
        sessionManager = SessionManager.getInstance(this)
        // Both are created before the repositories because several repository constructors below
        // take them.
        database = AppDatabase.getInstance(this)

        // Initialize API networking layers
        val api = ApiClient.getApi(this)

        // Initialize Repositories
        authRepository = AuthRepository(api, sessionManager, database)
        // This and `AuthRepository` share the same session and database instances, but their
        // constructors take them in a different argument order. Every other repository receives
        // only the API.
        messengerRepository = MessengerRepository(api, database, sessionManager)
        friendsRepository = FriendsRepository(api)
        usersRepository = UsersRepository(api, sessionManager)
        aiRepository = AiRepository(api)
        notificationsRepository = NotificationsRepository(api)
        membershipRepository = MembershipRepository(api)
        appStatusRepository = AppStatusRepository(api)
        storiesRepository = StoriesRepository(api)
        feedRepository = FeedRepository(api)
        discoveryRepository = DiscoveryRepository(api)

        // Runs last; none of the fields above depend on the channels.
        createNotificationChannels()
    }

    private fun createNotificationChannels() {
        // Notification channels exist only from API 26, so older versions skip this whole block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 1. Messages Channel
            val messagesName = "Messages"
            val messagesDescriptionText = "Notifications for incoming OS Chat messages"
            // High importance lets message notifications sound and appear as heads-up alerts.
            val messagesImportance = NotificationManager.IMPORTANCE_HIGH
            val messagesChannel = NotificationChannel(CHANNEL_MESSAGES, messagesName, messagesImportance).apply {
                description = messagesDescriptionText
                enableVibration(true)
                setShowBadge(true)
            }

            // 2. Chat Head Overlay Channel
            val overlayName = "Chat Head Overlay"
            val overlayDescriptionText = "Foreground service keeping Chat Heads active"
            // Low importance keeps the persistent foreground-service notification silent.
            val overlayImportance = NotificationManager.IMPORTANCE_LOW
            val overlayChannel = NotificationChannel(CHANNEL_CHAT_HEAD, overlayName, overlayImportance).apply {
                description = overlayDescriptionText
                setShowBadge(true)
            }

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel whose id already exists changes only its name and description.
            // Settings the user has adjusted, such as importance, are kept, so running this on
            // every launch is expected.
            notificationManager.createNotificationChannel(messagesChannel)
            notificationManager.createNotificationChannel(overlayChannel)
        }
    }

    companion object {
        /**
         * Notifications must be posted with these exact ids. Changing an id registers a new
         * channel and leaves the old one in the system settings.
         */
        const val CHANNEL_MESSAGES = "os_chat_messages_channel"
        const val CHANNEL_CHAT_HEAD = "os_chat_head_channel"

        lateinit var instance: OSChatApplication
            private set
    }
}
