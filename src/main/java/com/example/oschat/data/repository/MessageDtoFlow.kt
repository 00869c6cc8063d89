/*
 * Adapts a flow of message row lists into a flow of DTO lists; each collect subscribes upstream
 * through a MessageDtoCollector that converts and forwards every emission.
 */
package com.example.oschat.data.repository

import com.example.oschat.data.api.MessageDto
import com.example.oschat.data.local.entity.MessageEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MessageDtoFlow(
  private val upstream: Flow<List<MessageEntity>>,
) : Flow<List<MessageDto>> {
  override suspend fun collect(collector: FlowCollector<List<MessageDto>>) {
    upstream.collect(MessageDtoCollector(collector))
  }
}
