/*
 * Wraps each user-profile endpoint of OurSocialApi in a suspend function that does not throw and
 * instead returns a Kotlin Result. Every call follows the same path. It invokes the API and treats
 * the envelope as good only when success is true, and for most calls only when data is also
 * non-null. Otherwise it fails with the server's error message or a fixed fallback, and any thrown
 * exception becomes a failure through ApiErrorParser. getMyProfile is the only method that writes
 * to SessionManager, and the profile-changing calls reuse it after a good response so the stored
 * user follows the server.
 */
package com.example.oschat.data.repository

import com.example.oschat.data.api.ChangeEmailRequest
import com.example.oschat.data.api.ConfirmEmailRequest
import com.example.oschat.data.api.EmailActionResponseDto
import com.example.oschat.data.api.ApiErrorParser
import com.example.oschat.data.api.LanguageSettingsDto
import com.example.oschat.data.api.OurSocialApi
import com.example.oschat.data.api.PostDto
import com.example.oschat.data.api.ProfileThemeDto
import com.example.oschat.data.api.ProfileVisitorDto
import com.example.oschat.data.api.ReportRequest
import com.example.oschat.data.api.UpdateLanguageRequest
import com.example.oschat.data.api.UpdateProfileRequest
import com.example.oschat.data.api.UpdateThemeRequest
import com.example.oschat.data.api.UserDto
import com.example.oschat.data.local.SessionManager

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Holds no mutable state of its own; the API client and session store are injected, so the cached
 * user lives only in SessionManager.
 */
class UsersRepository(
    private val api: OurSocialApi,
    private val sessionManager: SessionManager
) {
    /**
     * Fetches the signed-in user's profile and saves it to the session only on a successful
     * response that carries data; on any failure the stored user is left as it was.
     */
    suspend fun getMyProfile(): Result<UserDto> {
        return try {
            val response = api.getMyProfile()
            if (response.success && response.data != null) {
                // Saving happens before returning, so a caller that reads SessionManager after
                // this succeeds sees the same user that was returned.
                sessionManager.saveUser(response.data)
                Result.success(response.data)
            } else {
                // A null error or null message falls back to the fixed text, so the failure always
                // carries a readable message.
                Result.failure(Exception(response.error?.message ?: "Failed to get profile"))
            }
        } catch (e: Exception) {
            // Network, HTTP and parsing exceptions all end here; the original exception is
            // replaced by a new one holding only the parsed message, so its type and stack trace
            // are not passed on.
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
        }
    }

    /**
     * Succeeds on response.success alone, without requiring data, and returns a fixed confirmation
     * string rather than the updated user.
     */
    suspend fun updateProfile(request: UpdateProfileRequest): Result<String> {
        return try {
            val response = api.updateMyProfile(request)
            if (response.success) {
                // The refresh runs after the update so the session holds the new values; its own
                // Result is not inspected, so a failed refresh still yields success here while the
                // session keeps the older user.
                getMyProfile() // Refresh profile after successful update
                Result.success("Profile updated successfully")
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to update profile"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
        }
    }

    /**
     * The email calls share one shape: the server's EmailActionResponseDto is returned only when
     * data is present, and the profile is reloaded before returning so the email fields in the
     * session match the new state.
     */
    suspend fun sendEmailVerification(): Result<EmailActionResponseDto> {
        return try {
            val response = api.sendEmailVerification()
            if (response.success && response.data != null) {
                getMyProfile()
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to send verification code"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
        }
    }

    suspend fun requestEmailChange(newEmail: String, currentPassword: String): Result<EmailActionResponseDto> {
        return try {
            // The new address and current password travel together in one request; nothing is
            // checked locally, so empty strings reach the server as they are.
            val response = api.requestEmailChange(ChangeEmailRequest(newEmail, currentPassword))
            if (response.success && response.data != null) {
                getMyProfile()
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to request email change"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
        }
    }

    suspend fun confirmEmailCode(code: String): Result<EmailActionResponseDto> {
        return try {
            // The code is sent untrimmed and unvalidated, leaving any format rules to the server.
            val response = api.confirmEmailCode(ConfirmEmailRequest(code))
            if (response.success && response.data != null) {
                getMyProfile()
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to confirm email code"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
        }
    }

    suspend fun resendEmailCode(): Result<EmailActionResponseDto> {
        return try {
            val response = api.resendEmailCode()
            if (response.success && response.data != null) {
                getMyProfile()
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to resend email code"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
        }
    }

    suspend fun cancelPendingEmail(): Result<EmailActionResponseDto> {
        return try {
            val response = api.cancelPendingEmail()
            if (response.success && response.data != null) {
                getMyProfile()
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to cancel pending email request"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
        }
    }

    /**
     * Unwraps the countries list from the response data; the session is not touched.
     */
    suspend fun getCountries(): Result<List<String>> {
        return try {
            val response = api.getCountries()
            if (response.success && response.data != null) {
                Result.success(response.data.countries)
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to load countries"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
        }
    }

    /**
     * Builds a multipart part with the form field name "file", the local file name and the
     * wildcard image type, so the actual image format is not declared.
     */
    suspend fun uploadAvatar(file: File): Result<String> {
        return try {
            // asRequestBody reads the file when the request is written, so a missing or unreadable
            // file shows up as an exception inside the API call and becomes a failure in the catch
            // below.
            val requestFile = file.asRequestBody("image/*".toMediaTypeOrNull())
            val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
            val response = api.uploadAvatar(body)
            // Only success is checked because this call returns a fixed message; the new avatar
            // reaches the session through the profile reload.
            if (response.success) {
                getMyProfile()
                Result.success("Avatar uploaded successfully")
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to upload avatar"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
        }
    }

    /**
     * Same flow as uploadAvatar, differing only in the endpoint and the messages.
     */
    suspend fun uploadCover(file: File): Result<String> {
        return try {
            val requestFile = file.asRequestBody("image/*".toMediaTypeOrNull())
            val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
            val response = api.uploadCover(body)
            if (response.success) {
                getMyProfile()
                Result.success("Cover photo uploaded successfully")
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to upload cover"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
        }
    }

    /**
     * Reads another user's profile by username without storing it, so viewing someone else never
     * changes the session user.
     */
    suspend fun getPublicProfile(username: String): Result<UserDto> {
        return try {
            val response = api.getPublicProfile(username)
            if (response.success && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.error?.message ?: "User not found"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
        }
    }

    /**
     * page starts at 1, and the search type argument is fixed to "users", which matches the
     * List<UserDto> result.
     */
    suspend fun searchUsers(query: String, page: Int = 1): Result<List<UserDto>> {
        return try {
            val response = api.searchUsers(query, "users", page)
            if (response.success && response.data != null) {
                // An empty list with success true is returned as success, so callers must treat an
                // empty list as no matches; the fallback text is used only when the server fails
                // or omits data.
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.error?.message ?: "No users found"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
        }
    }

    /**
     * Page-based like searchUsers, defaulting to the first page, and not cached.
     */
    suspend fun getUserPosts(username: String, page: Int = 1): Result<List<PostDto>> {
        return try {
            val response = api.getUserPosts(username, page)
            if (response.success && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to load posts"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
        }
    }

    suspend fun getLanguageSettings(): Result<LanguageSettingsDto> {
        return try {
            val response = api.getLanguageSettings()
            if (response.success && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to load language settings"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
        }
    }

    /**
     * Both languages are optional and either may be sent as null; the settings the server returns
     * are passed through unchanged.
     */
    suspend fun updateLanguageSettings(uiLang: String? = null, transLang: String? = null): Result<LanguageSettingsDto> {
        return try {
            val response = api.updateLanguageSettings(UpdateLanguageRequest(uiLang, transLang))
            if (response.success && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to update language"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
        }
    }

    /**
     * text defaults to "#ffffff" when only the background is given; only the profile_theme part of
     * the response data is returned.
     */
    suspend fun updateProfileTheme(bg: String, text: String = "#ffffff"): Result<ProfileThemeDto?> {
        return try {
            val response = api.updateProfileTheme(UpdateThemeRequest(bg, text))
            if (response.success && response.data != null) {
                Result.success(response.data.profile_theme)
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to update theme (Premium required)"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
        }
    }

    /**
     * Unlike the other calls, this one does not fail on a server-side refusal. response.success
     * becomes the value, so success(false) means the server rejected the reset, and failure means
     * an exception was thrown.
     */
    suspend fun resetProfileTheme(): Result<Boolean> {
        return try {
            val response = api.resetProfileTheme()
            Result.success(response.success)
        } catch (e: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
        }
    }

    /**
     * Returns the visitor list only when data is present; the fallback text is used when the
     * server refuses or omits it.
     */
    suspend fun getProfileVisitors(): Result<List<ProfileVisitorDto>> {
        return try {
            val response = api.getProfileVisitors()
            if (response.success && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to load profile visitors (Pro/VIP required)"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
        }
    }

    /**
     * Normalises the reason before any network call, so the mapping always runs, even when the
     * request later fails.
     */
    suspend fun submitReport(type: String, id: Long, reason: String, description: String = ""): Result<String> {
        val allowedReasons = setOf("Spam", "Fake Account", "Abusive Content", "Nudity", "Violence", "Other")
        val normalizedReason = when {
            // An exact, case-sensitive match keeps the reason as given; otherwise the
            // case-insensitive keyword checks run top to bottom and the first hit wins, so "spam"
            // maps to Spam, "Impersonation" to Fake Account, and "Harassment and threats" to
            // Violence because the Threat check comes before Harassment.
            reason in allowedReasons -> reason
            reason.contains("Spam", ignoreCase = true) -> "Spam"
            reason.contains("Fake", ignoreCase = true) || reason.contains("Impersonation", ignoreCase = true) -> "Fake Account"
            reason.contains("Nudity", ignoreCase = true) || reason.contains("Inappropriate", ignoreCase = true) -> "Nudity"
            reason.contains("Violence", ignoreCase = true) || reason.contains("Threat", ignoreCase = true) -> "Violence"
            reason.contains("Abusive", ignoreCase = true) || reason.contains("Harassment", ignoreCase = true) || reason.contains("Hate", ignoreCase = true) -> "Abusive Content"
            else -> "Other"
        }
        return try {
            // Only the description is trimmed; type and id are passed as given.
            val response = api.submitReport(ReportRequest(type, id, normalizedReason, description.trim()))
            if (response.success) {
                // The server's "message" entry is preferred when present, converted with toString,
                // and a missing map or key falls back to the fixed confirmation text.
                val serverMsg = response.data?.get("message")?.toString()
                Result.success(serverMsg ?: "Report submitted to OurSocial Safety Center.")
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to submit report"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(ApiErrorParser.parseErrorMessage(e)))
        }
    }
}
