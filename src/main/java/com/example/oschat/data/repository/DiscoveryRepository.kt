/*
 * Wraps each call to the social API in a Kotlin Result, so a caller gets a success or failure
 * value instead of a thrown exception. Most methods share one shape. They call the API and treat
 * the reply as success only when its success flag is set and its data is non-null. Otherwise they
 * build a failure from the server's error message or a fixed fallback text, and any exception from
 * the call becomes a failure unchanged. No state is kept between calls, so they can run in any
 * order.
 */
package com.example.oschat.data.repository

import com.example.oschat.data.api.ContactRequest
import com.example.oschat.data.api.OurSocialApi
import com.example.oschat.data.api.PostDto
import com.example.oschat.data.api.StaticPageDto
import com.example.oschat.data.api.YouTubeMetaDto

class DiscoveryRepository(private val api: OurSocialApi) {

    /**
     * Page defaults to 1. The tag is passed as given and also goes into the fallback text, e.g.
     * tag "kotlin" gives "Failed to load posts for #kotlin".
     */
    suspend fun getHashtagPosts(tag: String, page: Int = 1): Result<List<PostDto>> {
        return try {
            val resp = api.getHashtagPosts(tag, page)
            // A set success flag with null data still counts as a failure, so a successful Result
            // always holds a non-null list.
            if (resp.success && resp.data != null) {
                Result.success(resp.data)
            } else {
                Result.failure(Exception(resp.error?.message ?: "Failed to load posts for #$tag"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getSavedPosts(page: Int = 1): Result<List<PostDto>> {
        return try {
            val resp = api.getSavedPosts(page)
            if (resp.success && resp.data != null) {
                Result.success(resp.data)
            } else {
                Result.failure(Exception(resp.error?.message ?: "Failed to load saved posts"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getVideos(page: Int = 1): Result<List<PostDto>> {
        return try {
            val resp = api.getVideos(page)
            if (resp.success && resp.data != null) {
                Result.success(resp.data)
            } else {
                Result.failure(Exception(resp.error?.message ?: "Failed to load videos"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun recordVideoView(postId: Long): Result<Boolean> {
        return try {
            val resp = api.recordVideoView(postId)
            // Unlike the other methods, this returns the server's success flag as the value, so a
            // rejected view yields Result.success(false) rather than a failure.
            Result.success(resp.success)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getYouTubeMeta(url: String): Result<YouTubeMetaDto> {
        return try {
            val resp = api.getYouTubeMeta(url)
            if (resp.success && resp.data != null) {
                Result.success(resp.data)
            } else {
                Result.failure(Exception(resp.error?.message ?: "Failed to preview video"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getStaticPage(slug: String): Result<StaticPageDto> {
        return try {
            val resp = api.getStaticPage(slug)
            if (resp.success && resp.data != null) {
                Result.success(resp.data)
            } else {
                Result.failure(Exception(resp.error?.message ?: "Failed to load page"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The four fields go into one ContactRequest without any checks here.
     */
    suspend fun sendContactMessage(name: String, email: String, subject: String, message: String): Result<String> {
        return try {
            val resp = api.sendContactMessage(ContactRequest(name, email, subject, message))
            // Only the success flag is read; any returned data is ignored and a fixed confirmation
            // text is returned instead.
            if (resp.success) {
                Result.success("Message sent! Our support team will get back to you.")
            } else {
                Result.failure(Exception(resp.error?.message ?: "Failed to send message"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
