/*
 * Declares the app's whole HTTP surface as one Retrofit service interface, grouped by area: auth
 * and sessions, feed and posts, stories, videos, comments, profile and email, the social graph,
 * messenger and groups, notifications, membership, verification, AI chats, Dhahab, pins and app
 * metadata. Each suspend method maps to one relative path under v1, and its response body is
 * decoded into ApiResponse around a DTO, a list of DTOs, or an untyped Map<String, Any> where no
 * shape is declared. Inputs travel as path placeholders, as query parameters (left out when null),
 * or as either a JSON body or multipart parts. Paging differs by endpoint: the feed, comments and
 * notifications take an opaque cursor, most lists take a page starting at 1, pin history takes an
 * offset, and messages take before_id or after_id. Callers must keep the right kind of token for
 * each endpoint.
 */
package com.example.oschat.data.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface OurSocialApi {

    // ── Auth ──────────────────────────────────────────────────────────────
    @POST("v1/auth/login")
    suspend fun login(@Body request: LoginRequest): ApiResponse<AuthData>

    /**
     * Returns the same AuthData type as login, so code that stores the result of a login can
     * handle a successful registration the same way.
     */
    @POST("v1/auth/register")
    suspend fun register(@Body request: RegisterRequest): ApiResponse<AuthData>

    /**
     * Sends no body and no parameters. The reply is an untyped map, so success can only be judged
     * through ApiResponse, not through typed fields.
     */
    @POST("v1/auth/logout")
    suspend fun logout(): ApiResponse<Map<String, Any>>

    /**
     * First half of a two-call password flow; resetPassword below completes it with its own
     * request body. Both replies are untyped maps.
     */
    @POST("v1/auth/forgot-password")
    suspend fun forgotPassword(@Body request: ForgotPasswordRequest): ApiResponse<Map<String, Any>>

    /**
     * Its only input is the ResetPasswordRequest body, so whatever ties it to the earlier
     * forgotPassword call must travel inside that body.
     */
    @POST("v1/auth/reset-password")
    suspend fun resetPassword(@Body request: ResetPasswordRequest): ApiResponse<Map<String, Any>>

    // Session-aware logout endpoints
    @POST("v1/auth/logout-all")   // logout from ALL devices
    suspend fun logoutAll(): ApiResponse<Map<String, Any>>

    /**
     * Unlike logoutAll just above, which returns an untyped map, this returns
     * LogoutOthersResponseDto.
     */
    @POST("v1/auth/logout-others") // logout from all OTHER devices
    suspend fun logoutOthers(): ApiResponse<LogoutOthersResponseDto>

    /**
     * Its result is where the kind and id values for logoutDevice come from.
     */
    @GET("v1/auth/devices")
    suspend fun getActiveDevices(): ApiResponse<DevicesResponseDto>

    /**
     * Both values are substituted into the URL. Retrofit percent-encodes kind, so a slash in it
     * becomes %2F instead of a new path segment. Pass the kind and id from one and the same
     * getActiveDevices entry.
     */
    @DELETE("v1/auth/devices/{kind}/{id}")
    suspend fun logoutDevice(
        @Path("kind") kind: String,
        @Path("id")   id: Long
    ): ApiResponse<Map<String, Any>>

    // ── Device registration ───────────────────────────────────────────────
    @POST("v1/devices/register")
    suspend fun registerDevice(@Body request: RegisterDeviceRequest): ApiResponse<Map<String, Any>>

    /**
     * Counterpart of registerDevice. Both send their request as a JSON body and read the reply as
     * an untyped map.
     */
    @POST("v1/devices/unregister")
    suspend fun unregisterDevice(@Body request: UnregisterDeviceRequest): ApiResponse<Map<String, Any>>

    // ── Feed ──────────────────────────────────────────────────────────────
    @GET("v1/feed")
    suspend fun getFeed(
        @Query("cursor")  cursor: String? = null,
        @Query("limit")   limit: Int = 13,
        @Query("variant") variant: String = "root"
    ): ApiResponse<List<FeedItemDto>>

    // Reset personalised feed algorithm
    @POST("v1/feed/reset-personalization")
    suspend fun resetFeedPersonalization(): ApiResponse<ResetFeedPersonalizationDto>

    /**
     * Sends no body, so nothing in the request says whether the post should end up liked. The
     * outcome is carried only by PostLikeResponseDto.
     */
    @POST("v1/posts/{id}/like")
    suspend fun togglePostLike(@Path("id") id: Long): ApiResponse<PostLikeResponseDto>

    // Change post privacy
    @PUT("v1/posts/{id}/privacy")
    suspend fun updatePostPrivacy(
        @Path("id") id: Long,
        @Body request: UpdatePostPrivacyRequest
    ): ApiResponse<PostPrivacyResponseDto>

    // Dislike (not-interested) a post
    @POST("v1/posts/{id}/not-interested")
    suspend fun notInterestedPost(
        @Path("id") id: Long,
        @Body request: NotInterestedRequest
    ): ApiResponse<DislikeResponseDto>

    // Get posts for a hashtag
    @GET("v1/hashtag/{tag}")
    suspend fun getHashtagPosts(
        @Path("tag")  tag: String,
        @Query("page") page: Int = 1
    ): ApiResponse<List<PostDto>>

    // Save / unsave post
    @POST("v1/posts/{id}/save")
    suspend fun savePost(
        @Path("id") id: Long,
        @Body request: SavePostRequest
    ): ApiResponse<Map<String, Any>>

    // Get user's saved posts
    @GET("v1/saved")
    suspend fun getSavedPosts(
        @Query("page") page: Int = 1
    ): ApiResponse<List<PostDto>>

    // Share post
    @POST("v1/posts/{id}/share")
    suspend fun sharePost(
        @Path("id") id: Long,
        @Body request: SharePostRequest
    ): ApiResponse<Map<String, Any>>

    // Translation
    @POST("v1/posts/{id}/translate")
    suspend fun translatePost(
        @Path("id") id: Long,
        @Body request: TranslatePostRequest
    ): ApiResponse<PostTranslateResponseDto>

    /**
     * The path id picks the post and PinPostRequest carries the pin settings as JSON. The typed
     * PinResultDto contrasts with the untyped map that unpinPost returns.
     */
    @POST("v1/posts/{id}/pin")
    suspend fun pinPost(
        @Path("id") id: Long,
        @Body request: PinPostRequest
    ): ApiResponse<PinResultDto>

    /**
     * Needs only the post id and sends no body, unlike pinPost.
     */
    @POST("v1/posts/{id}/unpin")
    suspend fun unpinPost(
        @Path("id") id: Long
    ): ApiResponse<Map<String, Any>>

    // ── Posts ─────────────────────────────────────────────────────────────
    @Multipart
    @POST("v1/posts")
    suspend fun createPost(
        @Part("content") content: RequestBody,
        @Part("privacy") privacy: RequestBody? = null,
        @Part("video_url") videoUrl: RequestBody? = null,
        @Part postImage: MultipartBody.Part? = null
    ): ApiResponse<PostDto>

    /**
     * Returns SinglePostResponseDto, not the PostDto used by the list endpoints, so the two shapes
     * need separate mapping.
     */
    @GET("v1/posts/{id}")
    suspend fun getPost(@Path("id") id: Long): ApiResponse<SinglePostResponseDto>

    // Edit post text
    @PUT("v1/posts/{id}")
    suspend fun editPostText(
        @Path("id") id: Long,
        @Body body: Map<String, String>
    ): ApiResponse<PostDto>

    // Edit post with optional image/video
    @Multipart
    @POST("v1/posts/{id}")
    suspend fun editPostMultipart(
        @Path("id") id: Long,
        @Part("content")         content: RequestBody? = null,
        @Part("remove_image")    removeImage: RequestBody? = null,
        @Part("remove_video")    removeVideo: RequestBody? = null,
        @Part("new_video_url")   newVideoUrl: RequestBody? = null,
        @Part postImage: MultipartBody.Part? = null
    ): ApiResponse<PostDto>

    /**
     * Four methods share v1/posts/{id}, and only the HTTP method separates them. GET reads the
     * post, PUT replaces the text from a JSON map, multipart POST edits with optional media, and
     * DELETE removes the post. The group endpoints further down split PUT and multipart POST on
     * v1/messenger/groups/{id} the same way.
     */
    @DELETE("v1/posts/{id}")
    suspend fun deletePost(@Path("id") id: Long): ApiResponse<Map<String, Any>>

    /**
     * The user is chosen by username in the path rather than by numeric id, and pages start at the
     * default of 1.
     */
    @GET("v1/users/{username}/posts")
    suspend fun getUserPosts(
        @Path("username") username: String,
        @Query("page") page: Int = 1
    ): ApiResponse<List<PostDto>>

    // ── Stories ───────────────────────────────────────────────────────────
    @GET("v1/stories")
    suspend fun getStories(): ApiResponse<List<StoryGroupDto>>

    // Create story
    @Multipart
    @POST("v1/stories")
    suspend fun createStory(
        @Part("type")         type: RequestBody,
        @Part storyImage: MultipartBody.Part? = null,
        @Part("text_content") textContent: RequestBody? = null,
        @Part("bg_gradient")  bgGradient: RequestBody? = null
    ): ApiResponse<StoryCreateResponseDto>

    // Delete story
    @DELETE("v1/stories/{id}")
    suspend fun deleteStory(
        @Path("id") id: Long
    ): ApiResponse<StoryDeleteResponseDto>

    // Record story view
    @POST("v1/stories/{id}/view")
    suspend fun recordStoryView(
        @Path("id") id: Long
    ): ApiResponse<StoryViewTrackedDto>

    // Get story viewers
    @GET("v1/stories/{id}/viewers")
    suspend fun getStoryViewers(
        @Path("id") id: Long
    ): ApiResponse<List<StoryViewerDto>>

    // ── Videos ────────────────────────────────────────────────────────────
    @GET("v1/videos")
    suspend fun getVideos(@Query("page") page: Int = 1): ApiResponse<List<PostDto>>

    // Get YouTube video metadata
    @GET("v1/videos/youtube-meta")
    suspend fun getYouTubeMeta(
        @Query("url") url: String
    ): ApiResponse<YouTubeMetaDto>

    // Increment video view count
    @POST("v1/videos/{post_id}/view")
    suspend fun recordVideoView(
        @Path("post_id") postId: Long
    ): ApiResponse<VideoViewCountDto>

    // ── Comments ──────────────────────────────────────────────────────────
    @GET("v1/posts/{id}/comments")
    suspend fun getComments(
        @Path("id") id: Long,
        @Query("cursor") cursor: String? = null,
        @Query("limit") limit: Int = 20,
        @Query("parent_comment_id") parentCommentId: Long? = null
    ): ApiResponse<List<PostCommentDto>>

    /**
     * getComments above pages by cursor and can narrow the list with parent_comment_id. When
     * either value is null it is left out of the query, and limit is always sent, defaulting to
     * 20.
     */
    @POST("v1/posts/{id}/comments")
    suspend fun addComment(
        @Path("id") id: Long,
        @Body request: AddCommentRequest
    ): ApiResponse<PostCommentDto>

    /**
     * The path is v1/comments/{id}, not nested under a post, so only the comment's own id is
     * needed to delete it.
     */
    @DELETE("v1/comments/{id}")
    suspend fun deleteComment(@Path("id") id: Long): ApiResponse<Map<String, Any>>

    // ── User ──────────────────────────────────────────────────────────────
    @GET("v1/users/me")
    suspend fun getMyProfile(): ApiResponse<UserDto>

    /**
     * Returns an untyped map rather than UserDto, so an updated UserDto has to come from a later
     * getMyProfile call.
     */
    @PUT("v1/users/me")
    suspend fun updateMyProfile(@Body request: UpdateProfileRequest): ApiResponse<Map<String, Any>>

    @Multipart
    @POST("v1/users/me/avatar")
    suspend fun uploadAvatar(@Part file: MultipartBody.Part): ApiResponse<Map<String, Any>>

    // Cover upload
    @Multipart
    @POST("v1/users/me/cover")
    suspend fun uploadCover(@Part file: MultipartBody.Part): ApiResponse<Map<String, Any>>

    // Get public profile by username
    @GET("v1/users/{username}")
    suspend fun getPublicProfile(@Path("username") username: String): ApiResponse<UserDto>

    // Get user's followers list
    @GET("v1/users/{username}/followers")
    suspend fun getUserFollowers(
        @Path("username") username: String,
        @Query("page") page: Int = 1
    ): ApiResponse<List<FriendDto>>

    // Get user's following list
    @GET("v1/users/{username}/following")
    suspend fun getUserFollowing(
        @Path("username") username: String,
        @Query("page") page: Int = 1
    ): ApiResponse<List<FriendDto>>

    /**
     * First of five v1/users/me/email endpoints, all returning EmailActionResponseDto. This one,
     * cancelPendingEmail and resendEmailCode send no input, while confirmEmailCode and
     * requestEmailChange carry JSON bodies.
     */
    @POST("v1/users/me/email/verify")
    suspend fun sendEmailVerification(
    ): ApiResponse<EmailActionResponseDto>

    /**
     * No id appears in the path, so the me segment names the account and ConfirmEmailRequest is
     * the only input that varies.
     */
    @POST("v1/users/me/email/confirm")
    suspend fun confirmEmailCode(
        @Body request: ConfirmEmailRequest
    ): ApiResponse<EmailActionResponseDto>

    /**
     * Sends ChangeEmailRequest as JSON; the result comes back in the same EmailActionResponseDto
     * shape as the other email calls.
     */
    @POST("v1/users/me/email/change")
    suspend fun requestEmailChange(
        @Body request: ChangeEmailRequest
    ): ApiResponse<EmailActionResponseDto>

    /**
     * A DELETE with no body on the pending resource, so it needs no arguments.
     */
    @DELETE("v1/users/me/email/pending")
    suspend fun cancelPendingEmail(
    ): ApiResponse<EmailActionResponseDto>

    /**
     * Takes no input, like sendEmailVerification, and differs from it only by path.
     */
    @POST("v1/users/me/email/resend")
    suspend fun resendEmailCode(
    ): ApiResponse<EmailActionResponseDto>

    // ── Follow ────────────────────────────────────────────────────────────
    @POST("v1/follow/{user_id}")
    suspend fun followUser(@Path("user_id") userId: Long): ApiResponse<Map<String, Any>>

    /**
     * Same path as followUser, with DELETE in place of POST. Both take the numeric user id, not
     * the username that the profile lookups use.
     */
    @DELETE("v1/follow/{user_id}")
    suspend fun unfollowUser(@Path("user_id") userId: Long): ApiResponse<Map<String, Any>>

    // ── Block ─────────────────────────────────────────────────────────────
    @GET("v1/blocked")
    suspend fun getBlockedUsers(): ApiResponse<List<BlockedUserDto>>

    /**
     * Blocking and unblocking share v1/block/{user_id} and differ only by method. The list comes
     * from getBlockedUsers on a different path, v1/blocked.
     */
    @POST("v1/block/{user_id}")
    suspend fun blockUser(@Path("user_id") userId: Long): ApiResponse<Map<String, Any>>

    /**
     * Mirrors blockUser with DELETE and needs the same numeric user id.
     */
    @DELETE("v1/block/{user_id}")
    suspend fun unblockUser(@Path("user_id") userId: Long): ApiResponse<Map<String, Any>>

    // ── Reports ───────────────────────────────────────────────────────────
    @POST("v1/reports")
    suspend fun submitReport(@Body request: ReportRequest): ApiResponse<Map<String, Any>>

    // ── Friends ───────────────────────────────────────────────────────────
    @GET("v1/friends")
    suspend fun getFriends(
        @Query("type")    type: String = "list",
        @Query("user_id") userId: Long? = null,
        @Query("with")    withUser: Long? = null,
        @Query("limit")   limit: Int? = null,
        @Query("page")    page: Int = 1
    ): ApiResponse<List<FriendDto>>

    /**
     * Whatever action string is passed becomes a percent-encoded URL segment, and it is not
     * checked on this side. getFriends above returns FriendDto lists: its user_id, with and limit
     * queries are left out when null, while type and page are always sent.
     */
    @POST("v1/friends/{user_id}/{action}")
    suspend fun friendAction(
        @Path("user_id") userId: Long,
        @Path("action") action: String
    ): ApiResponse<Map<String, Any>>

    /**
     * Takes no page or cursor, so each call fetches the whole list the server returns.
     */
    @GET("v1/users/me/visitors")
    suspend fun getProfileVisitors(): ApiResponse<List<ProfileVisitorDto>>

    // ── Messenger ─────────────────────────────────────────────────────────
    @GET("v1/messenger/unread-count")
    suspend fun getMessengerUnreadCount(): ApiResponse<MessengerUnreadCountDto>

    // Get rooms
    @GET("v1/messenger/rooms")
    suspend fun getRooms(
        @Query("sub") sub: String = "all"
    ): ApiResponse<List<RoomDto>>

    // Join a room
    @POST("v1/messenger/rooms/{id}/join")
    suspend fun joinRoom(@Path("id") id: Long): ApiResponse<JoinRoomResponseDto>

    /**
     * Paged by page number, starting at the default of 1.
     */
    @GET("v1/messenger/online")
    suspend fun getOnlineUsers(
        @Query("page")  page: Int = 1
    ): ApiResponse<List<OnlineUserDto>>

    /**
     * Thread entries supply the chat_type and id that the message, edit, delete, send and voice
     * endpoints below put into their paths.
     */
    @GET("v1/messenger/threads")
    suspend fun getThreads(@Query("page") page: Int = 1): ApiResponse<List<ThreadDto>>

    /**
     * All four query values are nullable and Retrofit leaves out any that are null, so a call with
     * only the path values sends no paging at all. before_id and after_id page relative to a known
     * message, page and limit give a second scheme, and nothing here stops several from being sent
     * together.
     */
    @GET("v1/messenger/threads/{chat_type}/{id}/messages")
    suspend fun getMessages(
        @Path("chat_type") chatType: String,
        @Path("id") id: Long,
        @Query("before_id") beforeId: Long? = null,
        @Query("after_id")  afterId:  Long? = null,
        @Query("limit")     limit:    Int?  = null,
        @Query("page")      page:     Int?  = null
    ): ApiResponse<List<MessageDto>>

    // Edit a message
    @PUT("v1/messenger/threads/{chat_type}/{id}/messages/{message_id}")
    suspend fun editMessage(
        @Path("chat_type")  chatType:   String,
        @Path("id")         id:         Long,
        @Path("message_id") messageId:  Long,
        @Body               request:    EditMessageRequest
    ): ApiResponse<MessageDto>

    // Delete a message
    @DELETE("v1/messenger/threads/{chat_type}/{id}/messages/{message_id}")
    suspend fun deleteMessage(
        @Path("chat_type")  chatType:   String,
        @Path("id")         id:         Long,
        @Path("message_id") messageId:  Long
    ): ApiResponse<Map<String, Any>>

    /**
     * Every part is optional and left out when null, so text-only, image-only and text-plus-image
     * messages all use this one call. reply_to_id is a RequestBody, so a numeric id must be
     * wrapped as a text part before it is passed.
     */
    @Multipart
    @POST("v1/messenger/threads/{chat_type}/{id}/messages")
    suspend fun sendMessage(
        @Path("chat_type") chatType: String,
        @Path("id") id: Long,
        @Part("body") body: RequestBody? = null,
        @Part("reply_to_id") replyToId: RequestBody? = null,
        @Part msgImage: MultipartBody.Part? = null
    ): ApiResponse<MessageDto>

    /**
     * Unlike sendMessage, the voice file part is required and the reply is VoiceMessageResponseDto
     * rather than MessageDto. duration, reply_to_id and source are optional text parts, left out
     * when null.
     */
    @Multipart
    @POST("v1/messenger/threads/{chat_type}/{id}/voice")
    suspend fun sendVoiceNote(
        @Path("chat_type") chatType: String,
        @Path("id") id: Long,
        @Part voiceFile: MultipartBody.Part,
        @Part("duration") duration: RequestBody? = null,
        @Part("reply_to_id") replyToId: RequestBody? = null,
        @Part("source") source: RequestBody? = null
    ): ApiResponse<VoiceMessageResponseDto>

    /**
     * Whatever type is passed, the result is decoded as a list of UserDto. A type other than the
     * default users therefore decodes correctly only if the server's items fit that shape.
     */
    @GET("v1/search")
    suspend fun searchUsers(
        @Query("query") query: String,
        @Query("type")  type: String = "users",
        @Query("page")  page: Int = 1
    ): ApiResponse<List<UserDto>>


    /**
     * Sends ContactRequest as a JSON body and reads the reply as an untyped map.
     */
    @POST("v1/contact")
    suspend fun sendContactMessage(@Body request: ContactRequest): ApiResponse<Map<String, Any>>

    // ── Notifications ─────────────────────────────────────────────────────
    @GET("v1/notifications/unread-count")
    suspend fun getUnreadNotificationCount(): ApiResponse<UnreadNotificationCountDto>

    /**
     * A null cursor is left out of the query, so the first call fetches the first page; limit
     * defaults to 20.
     */
    @GET("v1/notifications")
    suspend fun getNotifications(
        @Query("cursor") cursor: String? = null,
        @Query("limit") limit: Int = 20
    ): ApiResponse<List<NotificationDto>>

    /**
     * Which notifications get marked is decided only by MarkNotificationReadRequest; no id appears
     * in the path.
     */
    @POST("v1/notifications/mark-read")
    suspend fun markNotificationRead(@Body request: MarkNotificationReadRequest): ApiResponse<Map<String, Any>>

    // ── App metadata ─────────────────────────────────────────────────────
    // App check / force update
    @GET("v1/app/status")
    suspend fun getAppStatus(
        @Query("app")      app: String = "oschat",
        @Query("platform") platform: String = "android",
        @Query("version")  version: String = "1.3.0"
    ): ApiResponse<AppStatusDto>

    // ── Countries list ────────────────────────────────────────────────────
    @GET("v1/countries")
    suspend fun getCountries(): ApiResponse<CountriesResponseDto>

    // ── Site Pages ────────────────────────────────────────────────────────
    // Fetch policy / legal pages
    @GET("v1/pages/{slug}")
    suspend fun getStaticPage(@Path("slug") slug: String): ApiResponse<StaticPageDto>

    // ── Membership ────────────────────────────────────────────────────────
    // Membership packages
    @GET("v1/membership/packages")
    suspend fun getMembershipPackages(): ApiResponse<List<MembershipPackageDto>>

    // Current user membership status
    @GET("v1/membership/me")
    suspend fun getMyMembership(): ApiResponse<UserMembershipDto>

    // Purchase a package
    @POST("v1/membership/purchase")
    suspend fun purchaseMembership(@Body request: PurchaseMembershipRequest): ApiResponse<PurchaseMembershipResponseDto>

    // Membership transactions history
    @GET("v1/membership/history")
    suspend fun getMembershipHistory(): ApiResponse<List<MembershipHistoryDto>>

    // ── Verification ──────────────────────────────────────────────────────
    @Multipart
    @POST("v1/verification/apply")
    suspend fun applyVerification(
        @Part("full_name") fullName: RequestBody,
        @Part("category")  category: RequestBody,
        @Part("reason")    reason: RequestBody,
        @Part("link1")     link1: RequestBody? = null,
        @Part("link2")     link2: RequestBody? = null,
        @Part("link3")     link3: RequestBody? = null,
        @Part documents: List<MultipartBody.Part>,
        @Part docTypes: List<MultipartBody.Part>
    ): ApiResponse<Map<String, Any>>

    /**
     * Status check for the multipart applyVerification above. In that call, documents and docTypes
     * are separate lists and each element is sent as its own part, so nothing links a document to
     * its type except the order in which the caller builds the two lists.
     */
    @GET("v1/verification/status")
    suspend fun getVerificationStatus(): ApiResponse<VerificationStatusDto>

    // ── AI Chat ───────────────────────────────────────────────────────────
    // Get active AI models
    @GET("v1/ai/models")
    suspend fun getAiModels(): ApiResponse<List<AiModelDto>>

    // List all AI chats for the authenticated user
    @GET("v1/ai/chats")
    suspend fun getAiChats(): ApiResponse<List<AiChatSummaryDto>>

    // Create a new AI chat
    @POST("v1/ai/chats")
    suspend fun createAiChat(@Body request: CreateAiChatRequest): ApiResponse<AiChatSummaryDto>

    // Get full detail of an AI chat
    @GET("v1/ai/chats/{id}")
    suspend fun getAiChatDetail(@Path("id") id: Long): ApiResponse<AiChatDetailDto>

    // Send a message to an existing AI chat
    @POST("v1/ai/chats/{id}/messages")
    suspend fun sendAiMessage(
        @Path("id") id: Long,
        @Body request: SendAiMessageRequest
    ): ApiResponse<AiMessageResponseDto>

    // Share an AI chat
    @POST("v1/ai/chats/{id}/share")
    suspend fun shareAiChat(@Path("id") id: Long): ApiResponse<AiShareResponseDto>

    // Stop sharing an AI chat
    @DELETE("v1/ai/chats/{id}/share")
    suspend fun stopSharingAiChat(@Path("id") id: Long): ApiResponse<AiShareResponseDto>

    // Delete an AI chat
    @DELETE("v1/ai/chats/{id}")
    suspend fun deleteAiChat(@Path("id") id: Long): ApiResponse<Map<String, Any>>

    // Read-only view by share token
    @GET("v1/ai/shared/{token}")
    suspend fun getSharedAiChat(@Path("token") token: String): ApiResponse<AiSharedChatDto>

    // ── Dhahab ────────────────────────────────────────────────────────────
    // Get Dhahab balance
    @GET("v1/dhahab/balance")
    suspend fun getDhahabBalance(): ApiResponse<DhahabBalanceDto>

    // Get Dhahab transactions
    @GET("v1/dhahab/transactions")
    suspend fun getDhahabTransactions(
        @Query("limit")  limit: Int = 20
    ): ApiResponse<List<DhahabTransactionDto>>

    // Get referral data for current user
    @GET("v1/referral")
    suspend fun getReferralData(): ApiResponse<ReferralDataDto>

    // Profile Customization — update theme settings
    @PUT("v1/users/me/theme")
    suspend fun updateProfileTheme(@Body request: UpdateThemeRequest): ApiResponse<ProfileThemeResponseDto>

    // Profile Customization — reset theme
    @DELETE("v1/users/me/theme")
    suspend fun resetProfileTheme(): ApiResponse<ProfileThemeResponseDto>

    // ── Language Signals ──────────────────────────────────────────────────
    // Get current user's language settings
    @GET("v1/users/me/language")
    suspend fun getLanguageSettings(): ApiResponse<LanguageSettingsDto>

    // Update content/ui language signals
    @PUT("v1/users/me/language")
    suspend fun updateLanguageSettings(@Body request: UpdateLanguageRequest): ApiResponse<LanguageSettingsDto>

    // ── Account Deletion ──────────────────────────────────────────────────
    // Delete account
    @HTTP(method = "DELETE", path = "v1/auth/account", hasBody = true)
    suspend fun deleteAccount(@Body request: DeleteAccountRequest): ApiResponse<Map<String, Any>>

    // ── Pin History ───────────────────────────────────────────────────────
    // Pin screen data
    @GET("v1/pins")
    suspend fun getPinScreenData(): ApiResponse<PinScreenDataDto>

    // Get pin history
    @GET("v1/pins/history")
    suspend fun getPinHistory(
        @Query("offset") offset: Int = 0
    ): ApiResponse<List<PinHistoryItemDto>>

    // ── Group Invites / Requests ──────────────────────────────────────────
    // Get pending group invites
    @GET("v1/messenger/requests")
    suspend fun getGroupRequests(): ApiResponse<List<GroupInviteDto>>

    // Respond to a group invite
    @POST("v1/messenger/requests/accept")
    suspend fun respondToGroupInvite(@Body request: RespondInviteRequest): ApiResponse<Map<String, Any>>

    // ── Groups ────────────────────────────────────────────────────────────
    // List the current user's group chats
    @GET("v1/messenger/groups")
    suspend fun getMyGroups(
        @Query("page") page: Int = 1
    ): ApiResponse<List<GroupDto>>

    // Create a new group
    @Multipart
    @POST("v1/messenger/groups")
    suspend fun createGroup(
        @Part("name")        name: RequestBody,
        @Part("description") description: RequestBody? = null,
        @Part("type")       type: RequestBody? = null,
        @Part coverPic: MultipartBody.Part? = null
    ): ApiResponse<GroupDto>

    // Full group detail
    @GET("v1/messenger/groups/{id}")
    suspend fun getGroupDetails(
        @Path("id") id: Long
    ): ApiResponse<GroupDetailDto>

    // ── Group Management ──────────────────────────────────────────────────

    // Leave a group chat
    @POST("v1/messenger/groups/{id}/leave")
    suspend fun leaveGroup(
        @Path("id") id: Long
    ): ApiResponse<Map<String, Any>>

    // Delete a group chat
    @DELETE("v1/messenger/groups/{id}")
    suspend fun deleteGroup(
        @Path("id") id: Long
    ): ApiResponse<Map<String, Any>>

    // Remove a member from the group
    @DELETE("v1/messenger/groups/{id}/members/{user_id}")
    suspend fun removeGroupMember(
        @Path("id")       id: Long,
        @Path("user_id")  userId: Long
    ): ApiResponse<Map<String, Any>>

    // Invite to group
    @POST("v1/messenger/groups/{id}/invite")
    suspend fun inviteToGroup(
        @Path("id") id: Long,
        @Body request: InviteMemberRequest
    ): ApiResponse<Map<String, Any>>

    // Rename group
    @PUT("v1/messenger/groups/{id}")
    suspend fun updateGroupName(
        @Path("id") id: Long,
        @Body request: Map<String, String>
    ): ApiResponse<Map<String, Any>>

    // Update group name and cover picture
    @Multipart
    @POST("v1/messenger/groups/{id}")
    suspend fun updateGroupMultipart(
        @Path("id") id: Long,
        @Part("name")      name: RequestBody,
        @Part coverPic: MultipartBody.Part? = null
    ): ApiResponse<Map<String, Any>>

    // ── App Configuration ────────────────────────────────────────────────────
    @GET("v1/app/list")
    suspend fun getAppList(): ApiResponse<AppListResponseDto>
}
