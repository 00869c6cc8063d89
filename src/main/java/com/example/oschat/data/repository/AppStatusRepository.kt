/*
 * Wraps two API calls so that callers get a Result and never a thrown exception. A response counts
 * as success only when its success flag is set and its data is non-null. Otherwise the call fails
 * with the server's error message or a fixed fallback, and caught exceptions become messages
 * through ApiErrorParser.
 */
package com.example.oschat.data.repository

import com.example.oschat.data.api.ApiErrorParser
import com.example.oschat.data.api.AppStatusDto
import com.example.oschat.data.api.DownloadAppDto
import com.example.oschat.data.api.OurSocialApi

class AppStatusRepository(
    private val api: OurSocialApi
) {
    suspend fun checkAppStatus(appSlug: String = "oschat"): Result<AppStatusDto> {
        return try {
            // Platform and version are sent as fixed literals and are not read from the running
            // build.
            val response = api.getAppStatus(appSlug, "android", "1.3.0")
            if (response.success && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to check status"))
            }
        } catch (e: Exception) {
            val errorMsg = ApiErrorParser.parseErrorMessage(e)
            Result.failure(Exception(errorMsg))
        }
    }

    suspend fun getAppList(): Result<List<DownloadAppDto>> {
        return try {
            val response = api.getAppList()
            if (response.success && response.data != null) {
                // Returns only the apps list unwrapped from the data payload.
                Result.success(response.data.apps)
            } else {
                Result.failure(Exception(response.error?.message ?: "Failed to load app list"))
            }
        } catch (e: Exception) {
            val errorMsg = ApiErrorParser.parseErrorMessage(e)
            Result.failure(Exception(errorMsg))
        }
    }
}
