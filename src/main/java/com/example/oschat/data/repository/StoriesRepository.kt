/*
 * Wraps each story call on OurSocialApi in a Kotlin Result, so callers never see thrown
 * exceptions. Fetch and create calls succeed only when the response has its success flag set and
 * carries data. View and delete calls return the flag itself as the success value. Both create
 * paths go through the same multipart createStory endpoint, with a type field saying which parts
 * matter.
 */
package com.example.oschat.data.repository

import com.example.oschat.data.api.OurSocialApi
import com.example.oschat.data.api.StoryCreateResponseDto
import com.example.oschat.data.api.StoryGroupDto
import com.example.oschat.data.api.StoryViewerDto
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** Fetches, creates, records views of and deletes stories through the API. */
class StoriesRepository(private val api: OurSocialApi) {

    /**
     * Fails with the server's error message when one is given, or with a fixed fallback text when
     * the flag is false or data is null.
     */
    suspend fun getStories(): Result<List<StoryGroupDto>> = try {
        val response = api.getStories()
        if (response.success && response.data != null) Result.success(response.data)
        else Result.failure(Exception(response.error?.message ?: "Failed to fetch stories"))
    } catch (e: Exception) {
        // Network, parsing or other exceptions from the call become a failed Result instead of
        // propagating.
        Result.failure(e)
    }

    /** Uploads an image story as a multipart request. */
    suspend fun createImageStory(imageFile: File): Result<StoryCreateResponseDto> = try {
        // The "image" type field tells the endpoint to expect the story_image part.
        val typeBody = "image".toRequestBody("text/plain".toMediaTypeOrNull())
        val requestFile = imageFile.asRequestBody("image/*".toMediaTypeOrNull())
        // The file is read when the request body is written, so it must still exist until the
        // upload is sent.
        val imagePart = MultipartBody.Part.createFormData("story_image", imageFile.name, requestFile)

        val response = api.createStory(typeBody, imagePart)
        if (response.success && response.data != null) Result.success(response.data)
        else Result.failure(Exception(response.error?.message ?: "Failed to create story"))
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** Creates a text-only story with a background gradient as a multipart request. */
    suspend fun createTextStory(
        textContent: String,
        bgGradient: String = "g1"
    ): Result<StoryCreateResponseDto> = try {
        val typeBody = "text".toRequestBody("text/plain".toMediaTypeOrNull())
        val textBody = textContent.toRequestBody("text/plain".toMediaTypeOrNull())
        val gradBody = bgGradient.toRequestBody("text/plain".toMediaTypeOrNull())

        // Passes null for the image part, so only the type, text and gradient fields are sent.
        val response = api.createStory(typeBody, null, textBody, gradBody)
        if (response.success && response.data != null) Result.success(response.data)
        else Result.failure(Exception(response.error?.message ?: "Failed to create story"))
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun recordStoryView(storyId: Long): Result<Boolean> = try {
        val response = api.recordStoryView(storyId)
        // A false flag still yields a successful Result holding false, unlike the fetch methods,
        // which turn it into a failure.
        Result.success(response.success)
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getStoryViewers(storyId: Long): Result<List<StoryViewerDto>> = try {
        val response = api.getStoryViewers(storyId)
        if (response.success && response.data != null) Result.success(response.data)
        else Result.failure(Exception(response.error?.message ?: "Failed to load viewers"))
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun deleteStory(storyId: Long): Result<Boolean> = try {
        val response = api.deleteStory(storyId)
        // Reports deletion like recordStoryView: only a thrown exception gives a failure.
        Result.success(response.success)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
