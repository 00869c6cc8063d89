/*
 * Runs one chat screen: it holds a ConversationUiState in a StateFlow, exposes the repository's
 * observed message list as a full list and as a sorted window, and keeps that list current with a
 * polling loop. The polling interval depends on screen visibility, recent user activity and a
 * count of polls that brought nothing. User actions such as send, edit, delete, search, wallpaper
 * and group management each launch in viewModelScope, call MessengerRepository and write the
 * outcome back by copying the current state. The init block starts the first load, the polling
 * loop, the membership check and the presence and conversation observers, all running at the same
 * time.
 */
package com.example.oschat.ui.chats

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.oschat.data.api.MessageDto
import com.example.oschat.data.local.SessionManager
import com.example.oschat.data.local.entity.MessageEntity
import com.example.oschat.data.repository.AiRepository
import com.example.oschat.data.repository.MembershipRepository
import com.example.oschat.data.repository.MessengerRepository
import com.example.oschat.data.repository.UsersRepository
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * A chatType equal to "dm" (presence is matched ignoring case, group checks are not) turns on
 * presence tracking and turns off group details and the member-count fallback. A null
 * usersRepository turns off avatar loading and safety reports. A null membershipRepository makes
 * premier status depend only on points.
 */
class ChatConversationViewModel(
    val chatType: String,
    val targetId: Long,
    val chatName: String,
    private val messengerRepository: MessengerRepository,
    private val sessionManager: SessionManager,
    private val usersRepository: UsersRepository? = null,
    private val membershipRepository: MembershipRepository? = null,
    val aiRepository: AiRepository? = null
) : ViewModel() {

    /**
     * Every mutation in this class reads the current value and writes back a copy with some fields
     * changed, so each writer keeps the fields it does not name.
     */
    internal val _uiState = MutableStateFlow(ConversationUiState(chatType, targetId, chatName))
    val uiState: StateFlow<ConversationUiState> = _uiState.asStateFlow()

    // Number of most recent messages exposed through [messages]; grows as older pages are loaded.
    private val visibleLimit = MutableStateFlow(15)
    /**
     * The upstream flow is collected only while something subscribes, plus 5 seconds after the
     * last subscriber leaves. Until the first emission, .value is an empty list, so
     * loadInitialData and the polling code can read an empty list even when messages are cached.
     */
    private val allObservedMessages = messengerRepository.observeMessages(chatType, targetId).stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    /**
     * The full, unsorted list. Search and the hasMoreOlder fallbacks count it directly, without
     * the visible limit.
     */
    val allMessages: StateFlow<List<MessageDto>> = allObservedMessages

    /**
     * Recomputed whenever the list or the limit changes. With 40 cached messages and a limit of
     * 15, only the last 15 after sorting are shown; after one loadOlderMessages call the limit is
     * 30 and the last 30 are shown.
     */
    val messages: StateFlow<List<MessageDto>> = combine(allObservedMessages, visibleLimit) { list, limit ->
        MessageWindow.latest(list.sortedBy(LocalMessageStore::sortKeyForMessage), limit)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    /**
     * Read from the session on every access, so it reflects the session's current user.
     */
    val currentUserId: Long
        get() = sessionManager.getUserId()

    val currentUsername: String?
        get() = sessionManager.getUser()?.username

    /**
     * Holds at most one polling loop; startAdaptivePolling cancels the previous loop before it
     * stores a new one.
     */
    private var pollingJob: Job? = null
    /**
     * Fallback cursor for polling, used only when no cached message qualifies as a cursor.
     */
    private var lastMessageId: Long? = null
    /**
     * Debounce handle for draft saving; each keystroke cancels the pending save.
     */
    private var draftSaveJob: Job? = null
    /**
     * Usernames whose profile lookup has already been started. They are added before the lookup
     * runs, so a failed lookup or an empty avatar is not retried while this ViewModel lives.
     */
    private val fetchedUsernames = mutableSetOf<String>()

    // Adaptive polling state
    private var isScreenVisible = true
    /**
     * Set by markUserActivity and by polls that return messages; computeNextPollIntervalMs
     * measures idleness from it.
     */
    private var lastActivityTimeMs: Long = System.currentTimeMillis()
    /**
     * Counts empty or failed polls in a row, capped at 100. It is reset to 0 by activity or by new
     * messages.
     */
    private var consecutiveIdlePolls = 0

    /**
     * Each call below launches its own coroutine, so the initial fetch, the polling loop and the
     * membership check run at the same time rather than in order.
     */
    init {
        loadInitialData()
        startAdaptivePolling()
        checkMembershipStatus()

        // Refresh the thread list in the background without blocking UI
        viewModelScope.launch {
            // Its result is not read here.
            messengerRepository.refreshThreads(1)
        }

        // Track online presence for individual DMs
        if (chatType.equals("dm", ignoreCase = true)) {
            // Collects for the whole life of the ViewModel and sets isOnline whenever a non-empty
            // set of online ids arrives (OnlineIdsCollector).
            viewModelScope.launch {
                messengerRepository.getOnlineUserIds().collect(OnlineIdsCollector(this@ChatConversationViewModel))
            }
        } else {
            // Direct-message chats keep the default isDm value; only other chat types change it.
            _uiState.value = _uiState.value.copy(isDm = false)
        }

        // Observe conversation metadata updates (like custom wallpaper changes)
        viewModelScope.launch {
            // The conversation is matched on both chatType and targetId (ThreadMatchCollector). A null
            // member count keeps the count already in state instead of clearing it.
            messengerRepository.observeConversations().collect(ThreadMatchCollector(this@ChatConversationViewModel))
        }

        // Fetch missing sender profile avatars for the visible message slice
        viewModelScope.launch {
            // Rebuilds the same slice as messages and passes it to loadSenderAvatarsFromApi on
            // each change of list or limit. The empty collect only keeps the combined flow
            // running.
            combine(
                allObservedMessages,
                visibleLimit
            ) { msgs: List<MessageDto>, limit: Int ->
                val sortedMessages = MessageWindow.latest(msgs.sortedBy(LocalMessageStore::sortKeyForMessage), limit)
                loadSenderAvatarsFromApi(sortedMessages)
            }.collect(NoOpUnitCollector)
        }
    }

    /**
     * Restores the draft, wallpaper and member count from the stored conversation, then fetches
     * the latest 15 messages. If that fetch fails, nothing else runs: hasMoreOlder keeps its
     * default and no avatars or unread count are loaded from here.
     */
    private fun loadInitialData() {
        viewModelScope.launch {
            // Load saved draft text if any (offline queued draft)
            val savedConv = messengerRepository.getConversation(chatType, targetId)
            if (savedConv != null) {
                if (!savedConv.draftText.isNullOrBlank()) {
                    _uiState.value = _uiState.value.copy(inputText = savedConv.draftText)
                }
                if (!savedConv.customWallpaper.isNullOrBlank()) {
                    _uiState.value = _uiState.value.copy(customWallpaper = savedConv.customWallpaper)
                }
                // Only a positive stored count replaces the state value; zero or null leaves it as
                // it is.
                if (savedConv.memberCount != null && savedConv.memberCount > 0) {
                    _uiState.value = _uiState.value.copy(memberCount = savedConv.memberCount)
                }
            }

            // Fetch initial chunk from API
            val result = messengerRepository.fetchMessages(chatType, targetId, beforeId = null, afterId = null, limit = 15)
            if (result.isSuccess) {
                val apiMessages = result.getOrThrow()
                // Becomes null when the batch is empty or every id is at or above
                // TEMP_ID_THRESHOLD, pending or failed.
                lastMessageId = apiMessages.filter { it.id < MessageEntity.TEMP_ID_THRESHOLD && !it.is_pending && !it.is_failed }.maxOfOrNull { it.id }

                // Older messages may already be cached beyond the visible slice
                val localCount = allObservedMessages.value.size
                // For group chats the count of distinct senders is a fallback, and only when it is
                // above zero.
                val computedMemberCount = if (chatType != "dm") getActiveParticipantsCount().takeIf { it > 0 } else null

                // Fifteen returned messages mean a full page, so more are assumed. With 8 returned
                // but 20 cached and a limit of 15, it is still true because 20 > 15. With 8
                // returned and 10 cached, it is false.
                val hasMore = apiMessages.size >= 15 || localCount > visibleLimit.value
                _uiState.value = _uiState.value.copy(
                    hasMoreOlder = hasMore,
                    memberCount = _uiState.value.memberCount ?: computedMemberCount
                )

                LoadedMessagesApplier(this@ChatConversationViewModel).applyLoaded(apiMessages, visibleLimit.value)

                // Its return value is not used here.
                messengerRepository.getMessengerUnreadCount() // Sync backend unread tally
            }
        }
    }

    /**
     * Picks sender names from the given messages, drops blank names, the current user ignoring
     * case and names already fetched, then looks up each remaining profile one after another in a
     * coroutine. The avatar map in state is replaced only if at least one lookup yields a
     * non-blank image.
     */
    fun loadSenderAvatarsFromApi(messageList: List<MessageDto>) {
        val repo = usersRepository ?: return
        val myUsername = currentUsername

        // sender_username is preferred; username is used only when sender_username is null.
        val newUsernames = messageList
            .mapNotNull { it.sender_username ?: it.username }
            .filter { name ->
                !name.isBlank() &&
                        !name.equals(myUsername, ignoreCase = true) &&
                        !fetchedUsernames.contains(name)
            }
            .distinct()

        if (newUsernames.isEmpty()) return

        fetchedUsernames.addAll(newUsernames)

        viewModelScope.launch {
            val currentAvatars = mutableMapOf<String, String>()
            var hasUpdates = false
            for (username in newUsernames) {
                try {
                    val profileResult = repo.getPublicProfile(username)
                    if (profileResult.isSuccess) {
                        val profile = profileResult.getOrThrow()
                        // avatar wins over profile_image_path; a blank result leaves no entry for
                        // that user.
                        val resolved = profile.avatar ?: profile.profile_image_path
                        if (!resolved.isNullOrBlank()) {
                            currentAvatars[username] = resolved
                            hasUpdates = true
                        }
                    }
                } catch (e: Exception) {
                    // A lookup that throws skips only that username; the loop goes on with the
                    // rest.
                    e.printStackTrace()
                }
            }
            if (hasUpdates) {
                // Merged into the map as it is now, so avatars another lookup wrote meanwhile stay.
                _uiState.value = _uiState.value.copy(senderAvatars = _uiState.value.senderAvatars + currentAvatars)
            }
        }
    }

    // Counts distinct senders of non-system messages seen in this conversation
    internal fun getActiveParticipantsCount(): Int {
        // Only reflects messages already cached. System messages and non-positive sender ids are
        // skipped, so three messages from senders 5, 5 and 9 plus one from sender 0 give 2.
        return allObservedMessages.value
            .filter { !it.isSystemMessage() }
            .map { it.getEffectiveSenderId() }
            .filter { it > 0L }
            .toSet()
            .size
    }

    /**
     * Premier status needs a successful lookup with active set and a package_slug that is not
     * blank and not "free" ignoring case. A successful lookup that is inactive or "free" gives
     * false with no points fallback. A failed lookup, or no membership repository, uses the
     * dhahab_points >= 1000 rule, with missing user or points counted as 0.
     */
    fun checkMembershipStatus() {
        viewModelScope.launch {
            var isPremier = false
            if (membershipRepository != null) {
                val statusResult = membershipRepository.getMyMembership()
                if (statusResult.isSuccess) {
                    val membership = statusResult.getOrThrow()
                    // An active membership with a non-free package counts as premier
                    if (membership.active && !membership.package_slug.isNullOrBlank() && !membership.package_slug.equals("free", ignoreCase = true)) {
                        isPremier = true
                    }
                }
                // Fall back to the points threshold when the membership lookup fails
                if (statusResult.isFailure) {
                    isPremier = (sessionManager.getUser()?.dhahab_points ?: 0) >= 1000
                }
            } else {
                isPremier = (sessionManager.getUser()?.dhahab_points ?: 0) >= 1000
            }
            _uiState.value = _uiState.value.copy(isPremierMember = isPremier)
        }
    }

    /**
     * The cursor is taken from the current visible slice before the limit grows: the first message
     * after sorting whose id is below TEMP_ID_THRESHOLD and that is neither pending nor failed.
     */
    fun loadOlderMessages() {
        if (_uiState.value.isLoadingOlder) return

        // Find the oldest server-assigned message we currently have
        val oldestId = messages.value
            .firstOrNull { it.id < MessageEntity.TEMP_ID_THRESHOLD && !it.is_pending && !it.is_failed }
            ?.id

        viewModelScope.launch {
            // The flag is set inside the coroutine and cleared at its end on every path, while the
            // visible limit grows by 15 at once so cached older messages appear before the network
            // answers.
            _uiState.value = _uiState.value.copy(isLoadingOlder = true)

            // Expand local slice immediately if we already have older messages cached
            visibleLimit.value += 15

            // Fire background API fetch for even older backend-stored data
            if (oldestId != null && oldestId > 0) {
                val result = messengerRepository.fetchMessages(chatType, targetId, beforeId = oldestId, afterId = null, limit = 15)
                if (result.isSuccess) {
                    val olderApiMsgs = result.getOrThrow()
                    val localCount = allObservedMessages.value.size
                    // After growing the limit from 15 to 30 with 40 cached messages, a short page
                    // of 6 still gives true because 40 > 30; 6 returned and 25 cached gives false.
                    _uiState.value = _uiState.value.copy(hasMoreOlder = olderApiMsgs.size >= 15 || localCount > visibleLimit.value)
                    loadSenderAvatarsFromApi(olderApiMsgs)
                }
                if (result.isFailure) {
                    // When the network fails, only the cached count against the new limit decides
                    // whether more can be loaded.
                    _uiState.value = _uiState.value.copy(hasMoreOlder = allMessages.value.size > visibleLimit.value)
                }
            } else {
                // Reached when the slice holds no message usable as a cursor; the answer then
                // depends only on the cache.
                _uiState.value = _uiState.value.copy(hasMoreOlder = allMessages.value.size > visibleLimit.value)
            }

            _uiState.value = _uiState.value.copy(isLoadingOlder = false)
        }
    }

    /**
     * Only a hidden-to-visible change restarts polling. Going hidden just flips the flag, so the
     * 35-second interval applies from the next computed wait.
     */
    fun onScreenVisibilityChanged(visible: Boolean) {
        val wasVisible = isScreenVisible
        isScreenVisible = visible
        if (visible && !wasVisible) {
            // Chat came back into foreground — bring back fast polling immediately
            markUserActivity(triggerImmediateFetch = true)
        }
    }

    /**
     * Resets idleness. With triggerImmediateFetch it also replaces the polling loop with one that
     * polls at once instead of waiting out the current delay.
     */
    private fun markUserActivity(triggerImmediateFetch: Boolean = false) {
        lastActivityTimeMs = System.currentTimeMillis()
        consecutiveIdlePolls = 0
        if (triggerImmediateFetch) {
            startAdaptivePolling(fetchImmediately = true)
        }
    }

    // Polling interval logic
    internal fun computeNextPollIntervalMs(): Long {
        // Checked in this order: hidden, then activity within 45 s, then the idle-poll count.
        // Visible, idle for 60 s, with 5 empty polls gives 8000 ms; with 12 or more it gives 18000
        // ms.
        if (!isScreenVisible) {
            // Backgrounded entirely — only light polling (30-40 seconds)
            return 35_000L
        }

        val msSinceActivity = System.currentTimeMillis() - lastActivityTimeMs
        if (msSinceActivity < 45_000L) {
            // Fast polling if user has activity in last few seconds
            return 3500L
        }

        // User foreground but idle for > 45 seconds
        return when {
            consecutiveIdlePolls < 4 -> 3500L   // keep warm a bit longer
            consecutiveIdlePolls < 12 -> 8000L  // medium-light polling (~8 sec)
            else -> 18000L                      // low polling (~18-20 sec)
        }
    }

    /**
     * The loop runs until cancelled by a restart, onCleared or the scope. Each wait is recomputed
     * just before it starts, so a state change only shortens a wait already in progress if the
     * loop is restarted.
     */
    private fun startAdaptivePolling(fetchImmediately: Boolean = false) {
        pollingJob?.cancel()
        pollingJob = viewModelScope.launch {
            AdaptivePoller(this@ChatConversationViewModel).poll(this, fetchImmediately)
        }
    }

    /**
     * Each poll first flushes the outbox, then fetches up to 20 messages after the cursor. If both
     * the cached maximum and lastMessageId are null, afterId is null.
     */
    internal suspend fun pollLatestMessagesOnce() {
        // Flush offline queued outbox messages
        messengerRepository.flushPendingOutbox()

        // Poll for messages newer than the highest server-assigned ID we hold
        val localSince = allObservedMessages.value
            .filter { it.id < MessageEntity.TEMP_ID_THRESHOLD && !it.is_pending && !it.is_failed }
            .maxOfOrNull { it.id }
        val pollSince = localSince ?: lastMessageId
        val result = messengerRepository.fetchMessages(chatType, targetId, beforeId = null, afterId = pollSince, limit = 20)

        if (result.isSuccess) {
            val newMsgs = result.getOrThrow()
            if (newMsgs.isNotEmpty()) {
                // A batch whose ids all fail the cursor filter leaves lastMessageId unchanged.
                lastMessageId = newMsgs
                    .filter { it.id < MessageEntity.TEMP_ID_THRESHOLD && !it.is_pending && !it.is_failed }
                    .maxOfOrNull { it.id }
                    ?: lastMessageId

                // New messages count as activity and reset the idle counter
                lastActivityTimeMs = System.currentTimeMillis()
                consecutiveIdlePolls = 0

                // The repository is expected to store fetched messages; this ViewModel only loads
                // avatars and the unread count for them.
                loadSenderAvatarsFromApi(newMsgs)
                messengerRepository.getMessengerUnreadCount()
            } else {
                // Nothing new arrived during this poll — rising idle counter
                consecutiveIdlePolls = (consecutiveIdlePolls + 1).coerceAtMost(100)
            }
        } else {
            // A failed fetch counts as an idle poll, so repeated errors move polling down to the
            // slower intervals.
            consecutiveIdlePolls = (consecutiveIdlePolls + 1).coerceAtMost(100)
        }
    }

    /**
     * After the retry, polling restarts at once so the resent message's server copy can be fetched
     * without waiting.
     */
    fun retryPendingMessage(tempMessageId: Long) {
        viewModelScope.launch {
            messengerRepository.retryOutboxMessage(tempMessageId)
            markUserActivity(triggerImmediateFetch = true)
        }
    }

    /**
     * Same restart as a retry, so flushed messages are polled for at once.
     */
    fun flushPendingOutbox() {
        viewModelScope.launch {
            messengerRepository.flushPendingOutbox()
            markUserActivity(triggerImmediateFetch = true)
        }
    }

    /**
     * Typing "h" then "hi" within 400 ms cancels the first save and stores only "hi". Blank text
     * is stored as null. Typing counts as activity but keeps the current polling wait.
     */
    fun onInputTextChanged(text: String) {
        _uiState.value = _uiState.value.copy(inputText = text)
        markUserActivity(triggerImmediateFetch = false)

        // Save draft context with minimal delay cleanly
        draftSaveJob?.cancel()
        draftSaveJob = viewModelScope.launch {
            delay(400)
            messengerRepository.saveDraft(chatType, targetId, if (text.isBlank()) null else text)
        }
    }

    fun onSetReply(message: MessageDto) {
        _uiState.value = _uiState.value.copy(replyingTo = message)
    }

    fun onClearReply() {
        _uiState.value = _uiState.value.copy(replyingTo = null)
    }

    fun onImageSelected(uri: Uri?) {
        _uiState.value = _uiState.value.copy(selectedImageUri = uri)
    }

    // in-chat search controls
    fun toggleSearch() {
        // Closing search clears the query and the matches; opening keeps the previous query and
        // matches. Either way the match index goes back to 0.
        val nextState = !_uiState.value.isSearching
        val cleanIds = if (!nextState) emptyList() else _uiState.value.matchingMessageIds
        _uiState.value = _uiState.value.copy(
            isSearching = nextState,
            inChatSearchQuery = if (!nextState) "" else _uiState.value.inChatSearchQuery,
            matchingMessageIds = cleanIds,
            currentMatchIndex = 0
        )
    }

    /**
     * The query is trimmed and lowercased, then matched as a substring of each lowercased body
     * across all cached messages, not only the visible slice. "  Hi" matches "oh hi there". The
     * raw query is what gets stored.
     */
    fun onInChatSearchQueryChanged(query: String) {
        val normalized = query.trim().lowercase()
        val matches = if (normalized.isBlank()) {
            emptyList()
        } else {
            allMessages.value.filter {
                it.body?.lowercase()?.contains(normalized) == true
            }.map { it.id }
        }
        _uiState.value = _uiState.value.copy(
            inChatSearchQuery = query,
            matchingMessageIds = matches,
            currentMatchIndex = 0
        )
    }

    fun nextSearchMatch() {
        val state = _uiState.value
        if (state.matchingMessageIds.isNotEmpty()) {
            // Wraps around: with 3 matches at index 2 the next index is 0.
            val nextIdx = (state.currentMatchIndex + 1) % state.matchingMessageIds.size
            _uiState.value = _uiState.value.copy(currentMatchIndex = nextIdx)
        }
    }

    fun prevSearchMatch() {
        val state = _uiState.value
        if (state.matchingMessageIds.isNotEmpty()) {
            // Wraps backwards: from index 0 with 3 matches it goes to index 2.
            val prevIdx = if (state.currentMatchIndex - 1 < 0) {
                state.matchingMessageIds.size - 1
            } else {
                state.currentMatchIndex - 1
            }
            _uiState.value = _uiState.value.copy(currentMatchIndex = prevIdx)
        }
    }

    // wallpaper controller action
    fun onWallpaperOptionClicked() {
        // Depends on isPremierMember from checkMembershipStatus. Until that check finishes, the
        // default value in state decides which dialog opens.
        if (_uiState.value.isPremierMember) {
            _uiState.value = _uiState.value.copy(showWallpaperDialog = true)
        } else {
            _uiState.value = _uiState.value.copy(showMembershipDialog = true)
        }
    }

    /**
     * State is updated only after updateWallpaper returns. The conversation observer in init may
     * also write customWallpaper whenever the stored conversation changes.
     */
    fun setWallpaper(wallpaperIdOrUri: String?) {
        viewModelScope.launch {
            messengerRepository.updateWallpaper(chatType, targetId, wallpaperIdOrUri)
            _uiState.value = _uiState.value.copy(
                customWallpaper = wallpaperIdOrUri,
                showWallpaperDialog = false
            )
        }
    }

    fun dismissWallpaperDialog() {
        _uiState.value = _uiState.value.copy(showWallpaperDialog = false)
    }

    fun dismissMembershipDialog() {
        _uiState.value = _uiState.value.copy(showMembershipDialog = false)
    }

    // group details UI toggle
    fun toggleGroupDetailsDialog(show: Boolean) {
        _uiState.value = _uiState.value.copy(
            showGroupDetailsDialog = show
        )
        // Opening the dialog for a group reloads its details every time; closing it leaves the old
        // details in state.
        if (show && chatType != "dm") {
            loadGroupDetails()
        }
    }

    /**
     * A failed load is silent and leaves any earlier details in state.
     */
    fun loadGroupDetails() {
        if (chatType == "dm") return
        viewModelScope.launch {
            val result = messengerRepository.getGroupDetails(targetId)
            if (result.isSuccess) {
                val details = result.getOrThrow()
                _uiState.value = _uiState.value.copy(groupDetail = details)
            }
        }
    }

    // message edit / delete controls
    fun onStartEdit(message: MessageDto) {
        // Editing and replying cannot both be active: starting an edit clears any reply, and a
        // null body fills the composer with an empty string.
        _uiState.value = _uiState.value.copy(
            editingMessage = message,
            inputText = message.body ?: "",
            replyingTo = null
        )
    }

    fun onCancelEdit() {
        _uiState.value = _uiState.value.copy(
            editingMessage = null,
            inputText = ""
        )
    }

    /**
     * Blank edits are ignored before any state change. The body is trimmed before sending, and on
     * success the edit mode and the composer are cleared.
     */
    fun submitEditMessage(messageId: Long, newText: String) {
        if (newText.isBlank()) return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSending = true, errorMessage = null)
            val result = messengerRepository.editMessage(
                chatType = chatType,
                targetId = targetId,
                messageId = messageId,
                newBody = newText.trim()
            )
            if (result.isSuccess) {
                _uiState.value = _uiState.value.copy(
                    isSending = false,
                    editingMessage = null,
                    inputText = ""
                )
            } else {
                val error = result.exceptionOrNull()
                _uiState.value = _uiState.value.copy(
                    isSending = false,
                    errorMessage = error?.message ?: "Failed to edit message"
                )
            }
        }
    }

    /**
     * Only a failure touches state; success leaves the message list to the observed repository
     * flow.
     */
    fun deleteMessage(messageId: Long) {
        viewModelScope.launch {
            val result = messengerRepository.deleteMessage(
                chatType = chatType,
                targetId = targetId,
                messageId = messageId
            )
            if (result.isFailure) {
                val error = result.exceptionOrNull()
                _uiState.value = _uiState.value.copy(
                    errorMessage = error?.message ?: "Failed to delete message"
                )
            }
        }
    }

    // voice message controls
    fun sendVoiceNote(voiceFile: File, durationSeconds: Int) {
        // The reply id is read when the send starts. The voice file is deleted whether sending
        // succeeds or fails, so callers must not reuse it.
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSending = true, errorMessage = null)
            val result = messengerRepository.sendVoiceNote(
                chatType = chatType,
                targetId = targetId,
                voiceFile = voiceFile,
                durationSeconds = durationSeconds,
                replyToMessageId = _uiState.value.replyingTo?.id
            )
            if (result.isSuccess) {
                _uiState.value = _uiState.value.copy(
                    isSending = false,
                    replyingTo = null
                )
                markUserActivity(triggerImmediateFetch = false)
                voiceFile.delete()
            } else {
                val error = result.exceptionOrNull()
                _uiState.value = _uiState.value.copy(
                    isSending = false,
                    errorMessage = error?.message ?: "Failed to send voice note"
                )
                voiceFile.delete()
            }
        }
    }

    // group leave / delete controls
    fun leaveGroup(onSuccess: () -> Unit) {
        // onSuccess runs in the viewModelScope coroutine and only on success; failure sets
        // errorMessage instead.
        viewModelScope.launch {
            val result = messengerRepository.leaveGroup(targetId)
            if (result.isSuccess) {
                onSuccess()
            } else {
                val error = result.exceptionOrNull()
                _uiState.value = _uiState.value.copy(
                    errorMessage = error?.message ?: "Failed to leave group"
                )
            }
        }
    }

    fun deleteGroup(onSuccess: () -> Unit) {
        viewModelScope.launch {
            val result = messengerRepository.deleteGroup(targetId)
            if (result.isSuccess) {
                onSuccess()
            } else {
                val error = result.exceptionOrNull()
                _uiState.value = _uiState.value.copy(
                    errorMessage = error?.message ?: "Failed to delete group"
                )
            }
        }
    }

    /**
     * A successful removal reloads the group details so the member list in state follows the
     * change.
     */
    fun removeMember(userId: Long) {
        viewModelScope.launch {
            val result = messengerRepository.removeGroupMember(targetId, userId)
            if (result.isSuccess) {
                loadGroupDetails()
            } else {
                val error = result.exceptionOrNull()
                _uiState.value = _uiState.value.copy(
                    errorMessage = error?.message ?: "Failed to remove member"
                )
            }
        }
    }

    // send message
    fun sendMessage(context: Context) {
        // The state is captured before launching, so the text, image and reply sent are the ones
        // present at the call. An image with blank text is sent with a null body. If copying the
        // image fails, nothing is sent and the image and text stay selected.
        val currentState = _uiState.value
        val text = currentState.inputText.trim()
        val imageUri = currentState.selectedImageUri

        if (text.isBlank() && imageUri == null) {
            return
        }

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSending = true, errorMessage = null)

            var tempFile: File? = null
            if (imageUri != null) {
                tempFile = copyUriToTempFile(context, imageUri)
                if (tempFile == null) {
                    _uiState.value = _uiState.value.copy(isSending = false, errorMessage = "Failed to read the selected image")
                    return@launch
                }
            }

            val result = messengerRepository.sendMessage(
                chatType = chatType,
                targetId = targetId,
                body = if (text.isNotBlank()) text else null,
                replyToMessageId = currentState.replyingTo?.id,
                imageFile = tempFile
            )

            if (result.isSuccess) {
                _uiState.value = _uiState.value.copy(
                    inputText = "",
                    replyingTo = null,
                    selectedImageUri = null,
                    isSending = false
                )
                markUserActivity(triggerImmediateFetch = false)
            } else {
                val error = result.exceptionOrNull()
                _uiState.value = _uiState.value.copy(
                    isSending = false,
                    errorMessage = error?.message ?: "Failed to send message"
                )
            }

            // Clean up temp file
            tempFile?.delete()
        }
    }

    // Send the result of the "Edit Photo" flow (file already cropped/adjusted by the
    // on-device editor). Any text in the composer is sent as the caption.
    fun sendEditedImage(editedFile: File, caption: String) {
        // The selected image is cleared before sending. The caption is trimmed, and a blank
        // caption becomes a null body. Unlike sendMessage, the composer text is not cleared and no
        // activity is marked. The edited file is deleted on both paths.
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSending = true, errorMessage = null, selectedImageUri = null)

            val result = messengerRepository.sendMessage(
                chatType = chatType,
                targetId = targetId,
                body = caption.trim().ifBlank { null },
                replyToMessageId = _uiState.value.replyingTo?.id,
                imageFile = editedFile
            )

            if (result.isSuccess) {
                _uiState.value = _uiState.value.copy(
                    replyingTo = null,
                    selectedImageUri = null,
                    isSending = false
                )
            } else {
                val error = result.exceptionOrNull()
                _uiState.value = _uiState.value.copy(
                    isSending = false,
                    errorMessage = error?.message ?: "Failed to send edited photo"
                )
            }
            editedFile.delete()
        }
    }

    /**
     * The targetId parameter shadows the class property, so the report uses the argument. Without
     * usersRepository it returns a failure instead of calling anything.
     */
    suspend fun submitSafetyReport(
        targetType: String,
        targetId: Long,
        reason: String,
        description: String
    ): Result<String> {
        val repo = usersRepository ?: return Result.failure(Exception("Report service unavailable"))
        return repo.submitReport(
            type = targetType,
            id = targetId,
            reason = reason,
            description = description
        )
    }

    /**
     * The copy lands in the app cache under a name built from the current time with a .jpg suffix.
     * It returns null when the resolver gives no stream or when any step throws.
     */
    private fun copyUriToTempFile(context: Context, uri: Uri): File? {
        return try {
            val inputStream = context.contentResolver.openInputStream(uri) ?: return null
            val tempFile = File(context.cacheDir, "msg_upload_${System.currentTimeMillis()}.jpg")
            val outputStream = FileOutputStream(tempFile)
            inputStream.copyTo(outputStream)
            inputStream.close()
            outputStream.close()
            tempFile
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * These jobs run in viewModelScope, which the ViewModel cancels when cleared, so every
     * coroutine launched here stops as well.
     */
    override fun onCleared() {
        super.onCleared()
        pollingJob?.cancel()
        draftSaveJob?.cancel()
    }
}
