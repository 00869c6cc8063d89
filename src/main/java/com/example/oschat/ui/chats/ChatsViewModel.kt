/*
 * Backs a chat list screen that combines a locally observed conversation stream with the search
 * text and filter chip held in ChatsUiState, and also manages a stories viewer and story posting.
 * Every user action writes a copied ChatsUiState into _uiState, and the derived conversations flow
 * recomputes from it. Repository calls that fetch from the server run in viewModelScope. A single
 * adaptive polling loop flushes the outbox and refreshes unread counts, threads and online users.
 * Its interval stretches while the top threads stay unchanged and resets when they change or the
 * screen becomes visible again.
 */
package com.example.oschat.ui.chats

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.oschat.data.api.StoryGroupDto
import com.example.oschat.data.api.ThreadDto
import com.example.oschat.data.local.SessionManager
import com.example.oschat.data.repository.MessengerRepository
import com.example.oschat.data.repository.StoriesRepository
import com.example.oschat.util.TimeFormatter
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Both the stories repository and the session manager may be null. Without a stories repository
 * every story action returns early, and without a session manager currentUserId stays 0.
 */
class ChatsViewModel(
    private val messengerRepository: MessengerRepository,
    private val storiesRepository: StoriesRepository? = null,
    private val sessionManager: SessionManager? = null
) : ViewModel() {

    /**
     * Polling intervals. The three IDLE values apply while the screen is visible, and
     * BACKGROUND_MS applies while it is hidden.
     */
    companion object {
        private const val IDLE_FAST_MS = 8_000L
        private const val IDLE_MEDIUM_MS = 15_000L
        private const val IDLE_SLOW_MS = 30_000L
        private const val BACKGROUND_MS = 45_000L
    }

    private val _uiState = MutableStateFlow(ChatsUiState())
    val uiState: StateFlow<ChatsUiState> = _uiState.asStateFlow()

    /**
     * Shared by the conversations and totalUnreadCount flows. WhileSubscribed(5000) keeps the
     * upstream alive for five seconds after the last collector leaves.
     */
    private val _rawConversations = messengerRepository.observeConversations()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Recomputes whenever either the stored conversations or any ui state field changes, not only
     * the search query or filter.
     */
    val conversations: StateFlow<List<ThreadDto>> = combine(
        _rawConversations,
        _uiState
    ) { list, state ->
        list.filter { dto ->
            val matchesSearch = if (state.searchQuery.isBlank()) {
                true
            } else {
                // The query is trimmed and lowercased once, so "  Al " becomes "al" and matches a
                // display name of "Alice". Null fields never match.
                val q = state.searchQuery.trim().lowercase()
                dto.displayName.lowercase().contains(q) ||
                        dto.last_message?.lowercase()?.contains(q) == true ||
                        dto.username?.lowercase()?.contains(q) == true ||
                        dto.draft_text?.lowercase()?.contains(q) == true
            }

            // Filter labels are compared as exact strings. Any unrecognised label, including the
            // default, keeps every thread.
            val matchesFilter = when (state.selectedFilter) {
                "Unread" -> dto.unread_count > 0
                "Rooms" -> dto.isRoom
                "Groups" -> dto.isGroup
                "Pinned" -> dto.is_pinned
                else -> true
            }

            // Survivors are sorted with pinned threads first, then newest last_time first. A time
            // that fails to parse counts as 0L, so it sinks to the bottom of its group.
            matchesSearch && matchesFilter
        }.sortedWith(
            compareByDescending<ThreadDto> { it.is_pinned }
                .thenByDescending { TimeFormatter.parseToMillis(it.last_time) ?: 0L }
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Prefers the server total when it is positive, otherwise sums the local threads. For example,
     * a server value of 0 with local counts of 2 and 3 gives 5.
     */
    val totalUnreadCount: StateFlow<Int> = combine(
        messengerRepository.getUnreadCount(),
        _rawConversations
    ) { serverDto, localThreads ->
        if (serverDto.unread_count > 0) serverDto.unread_count
        else localThreads.sumOf { it.unread_count }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    val pendingOutboxCount: StateFlow<Int> = messengerRepository.observePendingOutboxCount()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    /**
     * Holds the one polling loop. startAdaptiveSync cancels it before launching another.
     */
    private var pollingJob: Job? = null
    /**
     * Starts true, so the first polling delays use the idle schedule rather than the background
     * one.
     */
    private var isScreenVisible = true
    /**
     * Capped at 100. It picks the delay tier and decides whether online users are skipped.
     */
    private var consecutiveIdleCycles = 0
    /**
     * An empty value means no successful refresh has set a baseline yet.
     */
    private var lastTopThreadSignature = ""
    /**
     * Only its parity is read, to alternate online-user fetches.
     */
    private var pollTickCount = 0

    /**
     * currentUserId is set before anything else so openStoryGroup can recognise the user's own
     * stories. The loop starts without an immediate tick because the fetches above already ran.
     */
    init {
        val currentId = sessionManager?.getUserId() ?: 0L
        _uiState.value = _uiState.value.copy(currentUserId = currentId)
        refreshThreads()
        refreshUnreadCount()
        fetchOnlineUsers()
        fetchStories()
        startAdaptiveSync()
    }

    fun refreshUnreadCount() {
        // The returned value is discarded here.
        viewModelScope.launch { messengerRepository.getMessengerUnreadCount() }
    }

    fun flushOutboxNow() {
        viewModelScope.launch {
            val sent = messengerRepository.flushPendingOutbox()
            // Threads are only refreshed when at least one pending message was actually sent.
            if (sent > 0) refreshThreads()
        }
    }

    fun onScreenVisibilityChanged(visible: Boolean) {
        // Only a hidden-to-visible transition restarts the loop with an immediate forced sync.
        // Going hidden just flips the flag, so the next computed delay becomes BACKGROUND_MS.
        val becameVisible = visible && !isScreenVisible
        isScreenVisible = visible
        if (becameVisible) {
            consecutiveIdleCycles = 0
            startAdaptiveSync(syncImmediately = true)
        }
    }

    // --- Stories Handlers ---
    fun fetchStories() {
        val repo = storiesRepository ?: return
        viewModelScope.launch {
            repo.getStories().onSuccess { list ->
                _uiState.value = _uiState.value.copy(stories = list)
            }
        }
    }

    fun openStoryGroup(group: StoryGroupDto, initialIndex: Int = 0) {
        // The viewer state is set even when initialIndex is out of range. In that case no view is
        // recorded.
        _uiState.value = _uiState.value.copy(
            selectedStoryGroup = group,
            viewingStoryIndex = initialIndex,
            storyViewers = emptyList()
        )
        // Mark active story as viewed on server
        val story = group.stories.getOrNull(initialIndex)
        if (story != null && storiesRepository != null) {
            viewModelScope.launch {
                storiesRepository.recordStoryView(story.id)
                // If the opened story is the current user's own, fetch its viewers
                if (group.user_id == _uiState.value.currentUserId) {
                    fetchStoryViewers(story.id)
                }
            }
        }
    }

    fun closeStoryViewer() {
        _uiState.value = _uiState.value.copy(
            selectedStoryGroup = null,
            viewingStoryIndex = 0,
            storyViewers = emptyList()
        )
    }

    fun nextStory() {
        val group = _uiState.value.selectedStoryGroup ?: return
        val currentIndex = _uiState.value.viewingStoryIndex
        // With 3 stories, indexes 0 and 1 advance within the group, while index 2 moves on to the
        // next group.
        if (currentIndex < group.stories.size - 1) {
            openStoryGroup(group, currentIndex + 1)
        } else {
            // Move to next group if any
            val groupIdx = _uiState.value.stories.indexOfFirst { it.user_id == group.user_id }
            if (groupIdx >= 0 && groupIdx < _uiState.value.stories.size - 1) {
                val nextGroup = _uiState.value.stories[groupIdx + 1]
                openStoryGroup(nextGroup, 0)
            } else {
                closeStoryViewer()
            }
        }
    }

    fun prevStory() {
        val group = _uiState.value.selectedStoryGroup ?: return
        val currentIndex = _uiState.value.viewingStoryIndex
        if (currentIndex > 0) {
            openStoryGroup(group, currentIndex - 1)
        } else {
            // Move to prev group
            val groupIdx = _uiState.value.stories.indexOfFirst { it.user_id == group.user_id }
            // At the first group's first story nothing happens and the viewer stays open.
            if (groupIdx > 0) {
                val prevGroup = _uiState.value.stories[groupIdx - 1]
                // Jumps to the previous group's last story. An empty group yields index 0.
                openStoryGroup(prevGroup, (prevGroup.stories.size - 1).coerceAtLeast(0))
            }
        }
    }

    fun fetchStoryViewers(storyId: Long) {
        val repo = storiesRepository ?: return
        viewModelScope.launch {
            repo.getStoryViewers(storyId).onSuccess { viewers ->
                _uiState.value = _uiState.value.copy(storyViewers = viewers)
            }
        }
    }

    fun createImageStory(file: File) {
        val repo = storiesRepository ?: return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isPostingStory = true)
            val result = repo.createImageStory(file)
            // The dialog closes and the posting flag clears whether the upload succeeded or
            // failed.
            _uiState.value = _uiState.value.copy(isCreateStoryDialogVisible = false, isPostingStory = false)
            result
                .onSuccess {
                    fetchStories()
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(errorMessage = e.message ?: "Failed to upload story")
                }
        }
    }

    fun createTextStory(text: String, bgGradient: String) {
        val repo = storiesRepository ?: return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isPostingStory = true)
            val result = repo.createTextStory(text, bgGradient)
            // Same flow as the image story: the dialog closes either way, and only success
            // refetches stories.
            _uiState.value = _uiState.value.copy(isCreateStoryDialogVisible = false, isPostingStory = false)
            result
                .onSuccess {
                    fetchStories()
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(errorMessage = e.message ?: "Failed to post story")
                }
        }
    }

    fun deleteCurrentStory() {
        val group = _uiState.value.selectedStoryGroup ?: return
        val story = group.stories.getOrNull(_uiState.value.viewingStoryIndex) ?: return
        val repo = storiesRepository ?: return
        viewModelScope.launch {
            // The delete result is not checked, so the viewer closes and stories are refetched
            // regardless.
            repo.deleteStory(story.id)
            closeStoryViewer()
            fetchStories()
        }
    }

    fun setCreateStoryDialogVisible(visible: Boolean) {
        _uiState.value = _uiState.value.copy(isCreateStoryDialogVisible = visible)
    }

    fun onSearchQueryChanged(query: String) {
        _uiState.value = _uiState.value.copy(searchQuery = query)
    }

    fun onFilterSelected(filter: String) {
        _uiState.value = _uiState.value.copy(selectedFilter = filter)
    }

    fun togglePin(thread: ThreadDto) {
        viewModelScope.launch {
            // Inverts the thread's current pin state.
            messengerRepository.togglePin(thread.chat_type, thread.resolvedTargetId, !thread.is_pinned)
        }
    }

    fun deleteConversation(thread: ThreadDto) {
        viewModelScope.launch {
            messengerRepository.deleteConversation(thread.chat_type, thread.resolvedTargetId)
        }
    }

    fun refreshThreads() {
        viewModelScope.launch {
            // Clears any previous error before loading page 1. A failure stores its message, which
            // may be null.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            messengerRepository.refreshThreads(1)
                .onSuccess { _uiState.value = _uiState.value.copy(isLoading = false) }
                .onFailure { e -> _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = e.message) }
        }
    }

    fun fetchOnlineUsers() {
        viewModelScope.launch {
            messengerRepository.getOnlineUsers(1).onSuccess { list ->
                _uiState.value = _uiState.value.copy(
                    onlineUsers = list,
                    onlineUserIds = list.map { it.id }.toSet()
                )
            }
        }
    }

    private fun computeNextSyncDelayMs(): Long {
        // While visible, idle streaks of 0–3 use 8 s, streaks of 4–9 use 15 s, and 10 or more use
        // 30 s.
        if (!isScreenVisible) return BACKGROUND_MS
        return when {
            consecutiveIdleCycles < 4 -> IDLE_FAST_MS
            consecutiveIdleCycles < 10 -> IDLE_MEDIUM_MS
            else -> IDLE_SLOW_MS
        }
    }

    private fun startAdaptiveSync(syncImmediately: Boolean = false) {
        // Cancelling first guarantees only one loop runs, even when visibility toggles repeatedly.
        pollingJob?.cancel()
        pollingJob = viewModelScope.launch {
            if (syncImmediately) performAdaptiveSyncOnce(forceOnlineSync = true)
            while (isActive) {
                // The delay is recomputed every tick, so changes in visibility or idle streak
                // apply on the next wait.
                delay(computeNextSyncDelayMs())
                performAdaptiveSyncOnce(forceOnlineSync = false)
            }
        }
    }

    private suspend fun performAdaptiveSyncOnce(forceOnlineSync: Boolean) {
        pollTickCount += 1
        // The outbox is flushed before threads are refreshed, so the fetched list can already
        // include messages that were just sent.
        messengerRepository.flushPendingOutbox()
        messengerRepository.getMessengerUnreadCount()
        val threadResult = messengerRepository.refreshThreads(1)

        threadResult.onSuccess { threads ->
            val signature = threads.take(5).joinToString(separator = "|") {
                "${it.chat_type}:${it.resolvedTargetId}:${it.last_time}:${it.unread_count}"
            }
            // A changed top-of-list signature resets idling; otherwise the idle streak grows
            consecutiveIdleCycles = if (signature != lastTopThreadSignature && lastTopThreadSignature.isNotEmpty()) {
                0
            } else {
                (consecutiveIdleCycles + 1).coerceAtMost(100)
            }
            lastTopThreadSignature = signature
        }.onFailure {
            // A failed refresh counts as an idle cycle, so repeated errors also slow the polling.
            consecutiveIdleCycles = (consecutiveIdleCycles + 1).coerceAtMost(100)
        }

        // Once idle for 4 or more cycles, online users are fetched only on even ticks. For
        // example, tick 7 is skipped and tick 8 fetches. A forced sync never skips.
        val skipOnlineThisTick = !forceOnlineSync && consecutiveIdleCycles >= 4 && pollTickCount % 2 != 0
        if (skipOnlineThisTick) return

        messengerRepository.getOnlineUsers(1).onSuccess { list ->
            _uiState.value = _uiState.value.copy(
                onlineUsers = list,
                onlineUserIds = list.map { it.id }.toSet()
            )
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the polling loop explicitly when the ViewModel is cleared.
        pollingJob?.cancel()
    }
}
