/*
 * Wraps the authentication and account endpoints of OurSocialApi and turns every outcome into a
 * Kotlin Result, so callers never see an exception. Each call follows one shape: call the API,
 * accept only when the envelope's success flag is set and any payload is present, otherwise fail
 * with the server's error message or a fixed fallback. Thrown exceptions are turned into a message
 * by ApiErrorParser. Successful login and registration store the token and user in SessionManager,
 * while the logout, reset and delete paths clear that session and, in some cases, the local
 * conversation and message tables.
 */
package com.example.oschat.data.repository

import com.example.oschat.data.api.ApiErrorParser
import com.example.oschat.data.api.AuthData
import com.example.oschat.data.api.DeleteAccountRequest
import com.example.oschat.data.api.DeviceSessionDto
import com.example.oschat.data.api.ForgotPasswordRequest
import com.example.oschat.data.api.LoginRequest
import com.example.oschat.data.api.LogoutOthersResponseDto
import com.example.oschat.data.api.OurSocialApi
import com.example.oschat.data.api.RegisterRequest
import com.example.oschat.data.api.ResetPasswordRequest
import com.example.oschat.data.api.UserDto
import com.example.oschat.data.local.AppDatabase
import com.example.oschat.data.local.SessionManager

/**
 * The session manager holds the signed-in state between calls, and the database is touched only to
 * wipe the cached conversations and messages.
 */
class AuthRepository(
    private val api: OurSocialApi,
    private val sessionManager: SessionManager,
    private val database: AppDatabase,
) {
    /**
     * Read through to SessionManager on every access; nothing is cached here, so the value changes
     * as soon as a save or clear call runs.
     */
    val isLoggedIn: Boolean
        get() = sessionManager.isLoggedIn()

    val currentUser: UserDto?
        get() = sessionManager.getUser()

    /**
     * Succeeds only when success is true and data is non-null; a success flag with an empty
     * payload still fails with the fallback message. The token is saved before the user, and both
     * are saved before the caller sees the result.
     */
    suspend fun login(request: LoginRequest): Result<AuthData> {
        return try {
            val response = api.login(request)
            val data = response.data
            if (response.success && data != null) {
                sessionManager.saveToken(data.token)
                sessionManager.saveUser(data.user)
                Result.success(data)
            } else {
                Result.failure(Exception(response.error?.message ?: "Login failed. Please check credentials."))
            }
        } catch (throwable: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(throwable)))
        }
    }

    /**
     * Same path as login, so a successful registration leaves the user signed in with the returned
     * token and user.
     */
    suspend fun register(request: RegisterRequest): Result<AuthData> {
        return try {
            val response = api.register(request)
            val data = response.data
            if (response.success && data != null) {
                sessionManager.saveToken(data.token)
                sessionManager.saveUser(data.user)
                Result.success(data)
            } else {
                Result.failure(Exception(response.error?.message ?: "Registration failed. Please check input."))
            }
        } catch (throwable: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(throwable)))
        }
    }

    /**
     * If the server call throws, the catch branch runs and still clears the session and both
     * tables. Both branches return success(true), so a caller cannot tell from the result whether
     * the server was reached.
     */
    suspend fun logout(): Result<Boolean> {
        return try {
            api.logout()
            sessionManager.clearSession()
            database.conversationDao().clearAll()
            database.messageDao().clearAll()
            Result.success(true)
        } catch (throwable: Exception) {
            // The local session and cached chats are dropped even when the server call fails.
            sessionManager.clearSession()
            database.conversationDao().clearAll()
            database.messageDao().clearAll()
            Result.success(true)
        }
    }

    /**
     * Same shape as logout, but it calls the server's logout-all endpoint instead.
     */
    suspend fun logoutAll(): Result<Boolean> {
        return try {
            api.logoutAll()
            sessionManager.clearSession()
            database.conversationDao().clearAll()
            database.messageDao().clearAll()
            Result.success(true)
        } catch (throwable: Exception) {
            sessionManager.clearSession()
            database.conversationDao().clearAll()
            database.messageDao().clearAll()
            Result.success(true)
        }
    }

    /**
     * Leaves this device's session and cached data untouched and passes the server's DTO back to
     * the caller.
     */
    suspend fun logoutOthers(): Result<LogoutOthersResponseDto> {
        return try {
            val response = api.logoutOthers()
            val data = response.data
            if (response.success && data != null) {
                Result.success(data)
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to sign out other devices"))
            }
        } catch (throwable: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(throwable)))
        }
    }

    /**
     * Only the devices list is passed on, so an empty list is still a success.
     */
    suspend fun getActiveDevices(): Result<List<DeviceSessionDto>> {
        return try {
            val response = api.getActiveDevices()
            val data = response.data
            if (response.success && data != null) {
                Result.success(data.devices)
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to load active devices"))
            }
        } catch (throwable: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(throwable)))
        }
    }

    /**
     * Only the success flag is checked, because no payload is read; kind and id are passed to the
     * API unchanged.
     */
    suspend fun logoutDevice(kind: String, id: Long): Result<Boolean> {
        return try {
            val response = api.logoutDevice(kind, id)
            if (response.success) {
                Result.success(true)
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to sign out device"))
            }
        } catch (throwable: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(throwable)))
        }
    }

    /**
     * Unwraps the countries list from the payload; the caller gets a plain list of names.
     */
    suspend fun getCountries(): Result<List<String>> {
        return try {
            val response = api.getCountries()
            val data = response.data
            if (response.success && data != null) {
                Result.success(data.countries)
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to load countries"))
            }
        } catch (throwable: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(throwable)))
        }
    }

    /**
     * The success text is fixed and does not say whether the email exists, so a caller gets the
     * same message for any address the server accepts.
     */
    suspend fun forgotPassword(email: String): Result<String> {
        return try {
            val response = api.forgotPassword(ForgotPasswordRequest(email))
            if (response.success) {
                Result.success("If the email is registered, a password reset code has been sent.")
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to request password reset code"))
            }
        } catch (throwable: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(throwable)))
        }
    }

    /**
     * A successful reset clears the local session, so the caller must send the user back to login.
     * The message tables are left as they are.
     */
    suspend fun resetPassword(token: String, newPass: String): Result<String> {
        return try {
            val response = api.resetPassword(ResetPasswordRequest(token, newPass))
            if (response.success) {
                sessionManager.clearSession()
                Result.success("Password has been reset successfully. Please log in again.")
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to reset password"))
            }
        } catch (throwable: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(throwable)))
        }
    }

    /**
     * Local data is wiped only after the server confirms the deletion. On failure or an exception
     * the session stays, so the user remains signed in.
     */
    suspend fun deleteAccount(password: String): Result<Boolean> {
        return try {
            val response = api.deleteAccount(DeleteAccountRequest(password))
            if (response.success) {
                sessionManager.clearSession()
                database.conversationDao().clearAll()
                database.messageDao().clearAll()
                Result.success(true)
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to delete account"))
            }
        } catch (throwable: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(throwable)))
        }
    }

    /**
     * Read through to SessionManager; returns null when no token has been saved or after a session
     * clear.
     */
    fun getToken(): String? = sessionManager.getToken()
}
