/*
 * Maps stored conversation rows to thread DTOs, recomputing each online flag against a live set of
 * online user ids.
 */
package com.example.oschat.data.repository

import com.example.oschat.data.api.ThreadDto
import com.example.oschat.data.local.entity.ConversationEntity

internal object ConversationDtoMapper {
  // A direct-message thread counts as online if the stored flag says so or its partner is in the live online set.
  fun map(entities: List<ConversationEntity>, onlineUserIds: Set<Long>): List<ThreadDto> {
    return entities.map { entity ->
      val dto = entity.toDto()
      // Non-DM threads always map to offline, even when their stored flag is true.
      val online = dto.isDm && (dto.is_online || onlineUserIds.contains(dto.resolvedTargetId))
      dto.copy(is_online = online)
    }
  }
}
