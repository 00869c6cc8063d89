/*
 * Stand-in for the app's server: people. Friends (the list, incoming requests and suggestions, and
 * the add / accept / decline / cancel / unfriend actions, which change both users' lists), blocks
 * with the blocked list, stored reports, and stories: image and text stories that last a day,
 * shown to their owner and the owner's friends, grouped by user with each viewer's seen state,
 * and their viewers.
 */
package com.example.oschat.stub

internal fun Routes.peopleRoutes() {
    get("v1/friends") {
        val who = queryLong("user_id")?.let { state.users[it] ?: throw Refusal(404, "User not found") } ?: me
        val others = when (query("type") ?: "list") {
            "list" -> state.friendships.filter { who.id in it.toList() }.map { if (it.first == who.id) it.second else it.first }
            "requests" -> state.friendRequests.filter { it.second == me.id }.map { it.first }
            "suggestions" -> state.users.keys.filter { other ->
                other != me.id && !state.areFriends(me.id, other) && !state.blockedEitherWay(me.id, other) &&
                    (me.id to other) !in state.friendRequests && (other to me.id) !in state.friendRequests
            }
            else -> throw Refusal(400, "Unknown type ${query("type")}")
        }
        val page = (queryInt("page") ?: 1).coerceAtLeast(1)
        val size = queryInt("limit") ?: PAGE
        others.mapNotNull { state.users[it] }.drop((page - 1) * size).take(size).map { it.brief() }
    }
    post("v1/friends/{user_id}/{action}") {
        val other = state.users[id("user_id")] ?: throw Refusal(404, "User not found")
        if (other.id == me.id) throw Refusal(400, "That is you")
        val mine = me.id to other.id
        val theirs = other.id to me.id
        val message = when (path("action")) {
            "add" -> when {
                state.blockedEitherWay(me.id, other.id) -> throw Refusal(403, "You can't add this user")
                state.areFriends(me.id, other.id) -> throw Refusal(409, "You are already friends")
                state.friendRequests.remove(theirs) -> befriend(me, other)
                else -> { state.friendRequests += mine; "Friend request sent" }
            }
            "accept" -> if (state.friendRequests.remove(theirs)) befriend(me, other) else throw Refusal(404, "No friend request from ${other.username}")
            "decline" -> if (state.friendRequests.remove(theirs)) "Friend request declined" else throw Refusal(404, "No friend request from ${other.username}")
            "cancel" -> if (state.friendRequests.remove(mine)) "Friend request cancelled" else throw Refusal(404, "No friend request to ${other.username}")
            "unfriend" -> if (state.friendships.remove(pair(me.id, other.id))) "Unfriended ${other.username}" else throw Refusal(404, "You are not friends")
            else -> throw Refusal(400, "Unknown action ${path("action")}")
        }
        mapOf("message" to message)
    }
    get("v1/blocked") {
        state.blocks.filterKeys { it.first == me.id }.mapNotNull { (key, time) ->
            state.users[key.second]?.let { it.brief() + ("blocked_at" to stamp(time)) }
        }
    }
    post("v1/block/{user_id}") {
        val other = state.users[id("user_id")] ?: throw Refusal(404, "User not found")
        if (other.id == me.id) throw Refusal(400, "You can't block yourself")
        state.blocks.putIfAbsent(me.id to other.id, now())
        state.friendships.remove(pair(me.id, other.id))
        state.friendRequests.removeAll(listOf(me.id to other.id, other.id to me.id))
        mapOf("message" to "Blocked ${other.username}")
    }
    delete("v1/block/{user_id}") {
        if (state.blocks.remove(me.id to id("user_id")) == null) throw Refusal(404, "This user is not blocked")
        mapOf("message" to "Unblocked")
    }
    post("v1/reports") {
        val report = Report(
            me.id, required("type"), long("id") ?: throw Refusal(400, "The field id is required"), required("reason"),
            text("description").orEmpty(), now(),
        )
        state.reports += report
        mapOf("message" to "Thank you. Report #${state.reports.size} was received and will be reviewed.")
    }

    get("v1/stories") {
        state.stories.values.filter { it.expiresAt > now() && (it.userId == me.id || state.areFriends(it.userId, me.id)) }
            .groupBy { it.userId }
            .mapNotNull { (userId, stories) -> state.users[userId]?.let { owner -> owner to stories } }
            .sortedWith(compareBy<Pair<User, List<Story>>> { it.first.id != me.id }.thenByDescending { it.second.last().createdAt })
            .map { (owner, stories) ->
                val seen = { story: Story -> owner.id == me.id || me.id in story.views }
                mapOf(
                    "user_id" to owner.id, "username" to owner.username, "name" to owner.name, "avatar" to owner.avatar,
                    "is_verified" to false, "has_unseen" to stories.any { !seen(it) },
                    "stories" to stories.map {
                        mapOf(
                            "id" to it.id, "type" to it.type, "image_url" to it.image, "bg_gradient" to it.gradient,
                            "text_content" to it.text, "seen" to seen(it), "view_count" to if (owner.id == me.id) it.views.size else null,
                            "created_at" to stamp(it.createdAt), "expires_at" to stamp(it.expiresAt),
                        )
                    },
                )
            }
    }
    post("v1/stories") {
        val type = required("type")
        val story = when (type) {
            "image" -> Story(state.newId(), me.id, type, store(file("story_image") ?: throw Refusal(400, "The file part story_image is required")), null, null, now())
            "text" -> Story(state.newId(), me.id, type, null, required("text_content"), text("bg_gradient"), now())
            else -> throw Refusal(400, "Unknown story type $type")
        }
        state.stories[story.id] = story
        mapOf("id" to story.id, "type" to story.type)
    }
    post("v1/stories/{id}/view") {
        val story = visibleStory()
        if (story.userId != me.id) story.views.putIfAbsent(me.id, now())
        mapOf("tracked" to (story.userId != me.id))
    }
    get("v1/stories/{id}/viewers") {
        ownStory().views.mapNotNull { (viewer, time) ->
            state.users[viewer]?.let {
                mapOf("user_id" to it.id, "username" to it.username, "name" to it.name, "avatar" to it.avatar, "viewed_at" to stamp(time))
            }
        }
    }
    delete("v1/stories/{id}") {
        state.stories.remove(ownStory().id)
        mapOf("deleted" to true)
    }
}

private fun Call.befriend(me: User, other: User): String {
    state.friendships += pair(me.id, other.id)
    state.friendRequests.remove(me.id to other.id)
    return "You and ${other.name} are now friends"
}

private fun Call.visibleStory(): Story = state.stories[id("id")]
    ?.takeIf { it.expiresAt > now() && (it.userId == me.id || state.areFriends(it.userId, me.id)) }
    ?: throw Refusal(404, "No such story")

private fun Call.ownStory(): Story = state.stories[id("id")]?.takeIf { it.userId == me.id } ?: throw Refusal(404, "No such story")
