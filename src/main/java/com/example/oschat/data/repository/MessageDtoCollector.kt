/*
 * Wraps a downstream collector so that each emitted list of message rows is converted, element by
 * element, to message DTOs before being forwarded.
 */
package com.example.oschat.data.repository

import com.example.oschat.data.api.MessageDto
import com.example.oschat.data.local.entity.MessageEntity

import kotlinx.coroutines.flow.FlowCollector

internal class MessageDtoCollector(
  private val downstream: FlowCollector<List<MessageDto>>,
) : FlowCollector<List<MessageEntity>> {
  override suspend fun emit(value: List<MessageEntity>) {
    downstream.emit(value.map { it.toDto() })
  }
}
