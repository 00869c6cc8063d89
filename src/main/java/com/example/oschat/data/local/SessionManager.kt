/*
 * Keeps the signed-in session and the app's switches in SharedPreferences: the login token, the
 * signed-in user as JSON, the theme mode, dynamic colour, chat heads and notifications. The theme
 * mode and dynamic colour are also offered as StateFlows, so the UI follows a change at once.
 * Every caller shares one instance through getInstance.
 */
package com.example.oschat.data.local

import android.content.Context

import com.example.oschat.data.api.ApiClient
import com.example.oschat.data.api.UserDto

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SessionManager private constructor(context: Context) {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** The user is stored with the same Moshi adapter that reads it from the server. */
    private val userAdapter = ApiClient.moshi.adapter(UserDto::class.java)

    private val _themeModeFlow = MutableStateFlow(getThemeMode())
    /** "dark", "light", or anything else to follow the system. */
    val themeModeFlow: StateFlow<String> = _themeModeFlow.asStateFlow()

    private val _dynamicColorFlow = MutableStateFlow(isDynamicColorEnabled())
    val dynamicColorFlow: StateFlow<Boolean> = _dynamicColorFlow.asStateFlow()

    fun saveToken(token: String) = prefs.edit().putString(KEY_TOKEN, token).apply()

    /** Null when no one is signed in. */
    fun getToken(): String? = prefs.getString(KEY_TOKEN, null)

    fun isLoggedIn(): Boolean = !getToken().isNullOrBlank()

    fun saveUser(user: UserDto) = prefs.edit().putString(KEY_USER, userAdapter.toJson(user)).apply()

    fun getUser(): UserDto? = prefs.getString(KEY_USER, null)?.let { userAdapter.fromJson(it) }

    /** 0 when no user is stored. */
    fun getUserId(): Long = getUser()?.id ?: 0L

    /** Forgets the token and the user; the theme and the switches stay. */
    fun clearSession() = prefs.edit().remove(KEY_TOKEN).remove(KEY_USER).apply()

    fun getThemeMode(): String = prefs.getString(KEY_THEME_MODE, "system") ?: "system"

    fun setThemeMode(mode: String) {
        prefs.edit().putString(KEY_THEME_MODE, mode).apply()
        _themeModeFlow.value = mode
    }

    fun isDynamicColorEnabled(): Boolean = prefs.getBoolean(KEY_DYNAMIC_COLOR, false)

    fun setDynamicColorEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_DYNAMIC_COLOR, enabled).apply()
        _dynamicColorFlow.value = enabled
    }

    fun isNotificationsEnabled(): Boolean = prefs.getBoolean(KEY_NOTIFICATIONS, true)

    fun setNotificationsEnabled(enabled: Boolean) =
        prefs.edit().putBoolean(KEY_NOTIFICATIONS, enabled).apply()

    fun isChatHeadEnabled(): Boolean = prefs.getBoolean(KEY_CHAT_HEAD, false)

    fun setChatHeadEnabled(enabled: Boolean) = prefs.edit().putBoolean(KEY_CHAT_HEAD, enabled).apply()

    companion object {
        private const val PREFS_NAME = "os_chat_session"
        private const val KEY_TOKEN = "token"
        private const val KEY_USER = "user_json"
        private const val KEY_THEME_MODE = "theme_mode"
        private const val KEY_DYNAMIC_COLOR = "dynamic_color"
        private const val KEY_NOTIFICATIONS = "notifications_enabled"
        private const val KEY_CHAT_HEAD = "chat_head_enabled"

        @Volatile private var INSTANCE: SessionManager? = null

        /**
         * Double-checked locking as in AppDatabase.getInstance; the application context is kept
         * so that the singleton holds no activity.
         */
        fun getInstance(context: Context): SessionManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: SessionManager(context.applicationContext).also { INSTANCE = it }
            }
    }
}
