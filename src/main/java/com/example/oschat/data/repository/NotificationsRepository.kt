/*
 * Wraps the notification and device-registration endpoints in Result values, turning any thrown
 * Exception into a failure rather than letting it propagate from these suspend calls.
 */
package com.example.oschat.data.repository

import com.example.oschat.data.api.MarkNotificationReadRequest
import com.example.oschat.data.api.NotificationDto
import com.example.oschat.data.api.OurSocialApi
import com.example.oschat.data.api.RegisterDeviceRequest
import com.example.oschat.data.api.UnregisterDeviceRequest

class NotificationsRepository(
  private val api: OurSocialApi,
) {
  suspend fun getNotifications(cursor: String? = null, limit: Int = 20): Result<List<NotificationDto>> {
    return try {
      val response = api.getNotifications(cursor, limit)
      // Fails when the response is unsuccessful or has no data, using the server's error message
      // if present and otherwise a fixed fallback text.
      if (response.success && response.data != null) Result.success(response.data) else Result.failure(Exception(response.error?.message ?: "Failed to load notifications"))
    } catch (e: Exception) { Result.failure(e) }
  }

  suspend fun getUnreadCount(): Result<Int> {
    return try {
      val response = api.getUnreadNotificationCount()
      // Unlike getNotifications, an unsuccessful or data-less response yields success(0), so only
      // a thrown exception produces a failure.
      if (response.success && response.data != null) Result.success(response.data.unread_count) else Result.success(0)
    } catch (e: Exception) { Result.failure(e) }
  }

  suspend fun markRead(
    notificationId: Long? = null,
    type: String? = null,
    postId: Long? = null,
  ): Result<Boolean> {
    return try {
      val request = MarkNotificationReadRequest(notificationId, type, postId)
      val response = api.markNotificationRead(request)
      // A response that reports no success still returns success(false), not a failure; the same
      // holds for device registration and unregistration.
      Result.success(response.success)
    } catch (e: Exception) { Result.failure(e) }
  }

  suspend fun registerDevice(token: String): Result<Boolean> {
    return try {
      // The first request field is always the fixed "fcm" value; only the token varies.
      val request = RegisterDeviceRequest("fcm", token)
      val response = api.registerDevice(request)
      Result.success(response.success)
    } catch (e: Exception) { Result.failure(e) }
  }

  suspend fun unregisterDevice(token: String): Result<Boolean> {
    return try {
      val request = UnregisterDeviceRequest(token)
      val response = api.unregisterDevice(request)
      Result.success(response.success)
    } catch (e: Exception) { Result.failure(e) }
  }
}
