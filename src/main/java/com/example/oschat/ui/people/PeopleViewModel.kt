/*
 * Holds the people screen's five lists (online users, friends, friend requests, suggestions and
 * group invites) in one StateFlow that the UI observes. Each list has a private refresh that
 * fetches from a repository and replaces only its own field, and only on success, so a failed
 * fetch keeps the previous list. Construction runs loadAll. Tab selection refreshes just the
 * chosen list. The two action methods post a success or error message and then refetch the lists
 * that action touches.
 */
package com.example.oschat.ui.people

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.oschat.data.repository.FriendsRepository
import com.example.oschat.data.repository.MessengerRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PeopleViewModel(
    private val friendsRepository: FriendsRepository,
    private val messengerRepository: MessengerRepository
) : ViewModel() {

    /**
     * Only this class writes the mutable flow; uiState exposes the same state read-only.
     */
    private val _uiState = MutableStateFlow(PeopleUiState())
    val uiState: StateFlow<PeopleUiState> = _uiState.asStateFlow()

    init {
        loadAll()
    }

    /**
     * The index is stored even outside 0..4, but then no branch matches and nothing is refetched;
     * index 2, for example, stores selectedTab = 2 and refetches friend requests.
     */
    fun selectTab(index: Int) {
        _uiState.value = _uiState.value.copy(selectedTab = index)
        viewModelScope.launch {
            when(index) {
                0 -> refreshOnline()
                1 -> refreshFriends()
                2 -> refreshRequests()
                3 -> refreshSuggestions()
                4 -> refreshInvites()
            }
        }
    }

    fun loadAll() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            // Load all lists in parallel and clear the loading flag once every one has finished
            val onlineJob = launch { refreshOnline() }
            val friendsJob = launch { refreshFriends() }
            val requestsJob = launch { refreshRequests() }
            val suggestionsJob = launch { refreshSuggestions() }
            val invitesJob = launch { refreshInvites() }
            // Joining all five keeps isLoading true until the slowest fetch ends, whether it
            // succeeded or failed.
            onlineJob.join(); friendsJob.join(); requestsJob.join(); suggestionsJob.join(); invitesJob.join()
            _uiState.value = _uiState.value.copy(isLoading = false)
        }
    }

    private suspend fun refreshOnline() {
        messengerRepository.getOnlineUsers().onSuccess { list ->
            _uiState.value = _uiState.value.copy(onlineUsers = list)
        }
    }

    private suspend fun refreshFriends() {
        // The string argument picks which list getFriends returns: "list", "requests" and
        // "suggestions" each fill a separate field.
        friendsRepository.getFriends("list").onSuccess { list ->
            _uiState.value = _uiState.value.copy(friendsList = list)
        }
    }

    private suspend fun refreshRequests() {
        friendsRepository.getFriends("requests").onSuccess { list ->
            _uiState.value = _uiState.value.copy(friendRequests = list)
        }
    }

    private suspend fun refreshSuggestions() {
        friendsRepository.getFriends("suggestions").onSuccess { list ->
            _uiState.value = _uiState.value.copy(suggestions = list)
        }
    }

    private suspend fun refreshInvites() {
        messengerRepository.getGroupRequests().onSuccess { list ->
            _uiState.value = _uiState.value.copy(groupInvites = list)
        }
    }

    fun handleFriendAction(userId: Long, action: String) {
        viewModelScope.launch {
            // On success the three friend-related lists are refetched one after another; online
            // users and group invites are left unchanged.
            friendsRepository.friendAction(userId, action).fold(
                onSuccess = {
                    _uiState.value = _uiState.value.copy(successMessage = "Friend action: $action")
                    refreshFriends()
                    refreshRequests()
                    refreshSuggestions()
                },
                onFailure = { e ->
                    _uiState.value = _uiState.value.copy(error = e.message ?: "Failed to perform action")
                }
            )
        }
    }

    fun respondToGroupInvite(inviteId: Long, action: String) {
        viewModelScope.launch {
            // On success the returned value becomes the message and only invites are refetched; on
            // failure the exception message, or a fixed fallback text, goes to error.
            messengerRepository.respondToGroupInvite(inviteId, action).fold(
                onSuccess = { msg ->
                    _uiState.value = _uiState.value.copy(successMessage = msg)
                    refreshInvites()
                },
                onFailure = { e ->
                    _uiState.value = _uiState.value.copy(error = e.message ?: "Failed to respond")
                }
            )
        }
    }
}
