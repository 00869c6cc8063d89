/*
 * Repeatedly asks the view model to poll for the latest messages. Before each poll it waits an
 * interval that the view model recomputes each round, and it stops once the scope is no longer
 * active.
 */
package com.example.oschat.ui.chats

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Background latest-message polling loop. */
internal class AdaptivePoller(
    private val viewModel: ChatConversationViewModel,
) {

    suspend fun poll(scope: CoroutineScope, fetchImmediately: Boolean) {
        // Without fetchImmediately, the first poll comes only after one full interval.
        if (fetchImmediately) {
            viewModel.pollLatestMessagesOnce()
        }

        while (scope.isActive) {
            val nextDelay = viewModel.computeNextPollIntervalMs()
            delay(nextDelay)
            viewModel.pollLatestMessagesOnce()
        }
    }
}
