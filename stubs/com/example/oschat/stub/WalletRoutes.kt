/*
 * Stand-in for the app's server: Dhahab, membership and AI chats. Payment can't be taken here, so a
 * Dhahab balance starts at 0 and nothing in the stand-in raises it (test code may, through
 * StubState.credit); a purchase or an AI message that costs more than the balance is refused with
 * 402 (unpaid). The AI model can't be had either: its reply is computed from the prompt. A shared AI
 * chat is read by its share code while its owner shares it.
 */
package com.example.oschat.stub

/**
 * Registers the Dhahab, membership and AI-chat routes on the shared in-memory state. Purchases and
 * paid AI messages both go through spend, which either takes the Dhahab and logs a negative
 * transaction, or refuses with 402 when the balance is short. Membership routes go through
 * currentMembership, which moves a queued plan in once the running plan has expired. Chat routes
 * reach only the caller's own chats through aiChat, except for the share-token route, which finds
 * any chat by its token.
 */
internal fun Routes.walletRoutes() {
    get("v1/dhahab/balance") {
        mapOf("balance" to me.dhahab, "dhahab_balance" to me.dhahab, "dhahab_points" to me.dhahab, "points" to me.dhahab)
    }
    get("v1/dhahab/transactions") {
        me.transactions.asReversed().take(queryInt("limit") ?: 20).map {
            mapOf("points" to it.points, "amount" to it.points, "action_type" to it.actionType, "label" to it.label, "created_at" to stamp(it.createdAt))
        }
    }
    get("v1/membership/packages") { PACKAGES.map { it.json() } }
    get("v1/membership/me") {
        val membership = currentMembership(me)
        mapOf(
            "active" to (membership != null), "package_slug" to (membership?.slug ?: "free"),
            "package_name" to (membership?.name ?: "Free"), "expires_at" to membership?.let { stamp(it.expiresAt) },
        )
    }
    get("v1/membership/history") { me.membershipHistory.asReversed() }
    post("v1/membership/purchase") {
        val user = me
        val slug = required("slug")
        val pack = PACKAGES.firstOrNull { it.slug == slug } ?: throw Refusal(404, "No package $slug")
        if (pack.price == 0) throw Refusal(400, "${pack.name} can't be purchased")
        spend(user, pack.price, "membership", "Membership: ${pack.name}")
        val running = currentMembership(user)
        // A plan bought while another is running starts when that plan expires and is stored as
        // the queued plan. For example, if Gold runs until day 10 and Silver is bought on day 3,
        // Silver runs from day 10 to day 40.
        val starts = running?.expiresAt ?: now()
        val bought = Membership(pack.slug, pack.name, starts, starts + 30 * DAY)
        if (running == null) user.membership = bought else user.queuedMembership = bought
        user.membershipHistory += mapOf(
            "package_slug" to pack.slug, "package_name" to pack.name, "payment_method" to "dhahab",
            "amount_dhahab" to pack.price, "created_at" to stamp(now()),
        )
        mapOf(
            "package_name" to pack.name, "package_slug" to pack.slug, "expires_at" to stamp(bought.expiresAt),
            "dhahab_balance" to user.dhahab, "queued" to (running != null), "running_plan" to running?.name,
            "starts_at" to stamp(starts),
        )
    }

    get("v1/ai/models") { MODELS.map { it.json() } }
    get("v1/ai/chats") {
        state.aiChats.values.filter { it.userId == me.id }.sortedByDescending { it.lastAt() }.map { summary(it) }
    }
    post("v1/ai/chats") {
        val model = MODELS.firstOrNull { it.id == (long("model_id") ?: throw Refusal(400, "The field model_id is required")) }
            ?: throw Refusal(404, "No such model")
        val chat = AiChat(state.newId(), me.id, model.id, text("title")?.takeIf { it.isNotBlank() } ?: "AI Chat", now())
        state.aiChats[chat.id] = chat
        summary(chat)
    }
    get("v1/ai/chats/{id}") {
        val chat = aiChat()
        val model = MODELS.first { it.id == chat.modelId }
        summary(chat) + mapOf(
            "cost_per_message" to model.cost, "dhahab_balance" to me.dhahab, "daily_limit" to model.dailyLimit,
            "daily_used" to usedToday(me, model),
            "messages" to chat.messages.map { messageJson(it) },
        )
    }
    post("v1/ai/chats/{id}/messages") {
        val chat = aiChat()
        val prompt = required("message").trim()
        val model = MODELS.first { it.id == chat.modelId }
        if (usedToday(me, model) >= model.dailyLimit) throw Refusal(429, "You reached today's limit of ${model.dailyLimit} messages for ${model.name}")
        spend(me, model.cost, "ai_message", "AI message: ${model.name}")
        val reply = answer(prompt)
        chat.messages += AiMessage(state.newId(), "user", prompt, model.cost, now())
        chat.messages += AiMessage(state.newId(), "model", reply, 0, now())
        if (chat.title == "AI Chat") chat.title = prompt.take(40)
        mapOf("reply" to reply, "dhahab_spent" to model.cost, "dhahab_balance" to me.dhahab)
    }
    post("v1/ai/chats/{id}/share") {
        val chat = aiChat()
        val token = chat.shareToken ?: state.newToken().take(12).also { chat.shareToken = it }
        mapOf("shared" to true, "share_token" to token, "share_path" to "ai/shared/$token")
    }
    delete("v1/ai/chats/{id}/share") {
        aiChat().shareToken = null
        mapOf("shared" to false)
    }
    get("v1/ai/shared/{token}") {
        val chat = state.aiChats.values.firstOrNull { it.shareToken == path("token") }
            ?: throw Refusal(404, "This shared chat was not found or is no longer shared")
        mapOf(
            "title" to chat.title, "model_name" to MODELS.first { it.id == chat.modelId }.name,
            "shared_by" to state.users[chat.userId]?.name.orEmpty(), "created_at" to stamp(chat.createdAt),
            "messages" to chat.messages.map { messageJson(it) },
        )
    }
    delete("v1/ai/chats/{id}") {
        state.aiChats.remove(aiChat().id)
        mapOf("message" to "Chat deleted")
    }
}

private class Package(val slug: String, val name: String, val price: Int, val features: List<String>) {
    fun json() = mapOf(
        "slug" to slug, "name" to name, "currency" to "dhahab", "price_dhahab" to price, "price" to price.toDouble(),
        "price_text" to if (price == 0) "Free" else "$price Dhahab", "period" to "month", "purchasable" to (price > 0),
        "has_verified_badge" to (price >= 1000), "has_profile_theme" to (price > 0), "has_ads_free" to (price > 0),
        "has_profile_visitors" to (price > 0), "has_priority_support" to (price >= 1000),
        "image_limit_mb" to if (price > 0) 10.0 else 2.0, "features" to features,
    )
}

private val PACKAGES = listOf(
    Package("free", "Free", 0, listOf("Messages and groups", "Stories")),
    Package("silver", "Silver", 500, listOf("Profile theme", "No ads", "Profile visitors", "10 MB images")),
    Package("gold", "Gold", 1500, listOf("Everything in Silver", "Verified badge", "Priority support")),
)

private class Model(val id: Long, val name: String, val cost: Int, val dailyLimit: Int) {
    fun json() = mapOf("id" to id, "name" to name, "provider" to "stand-in", "cost_per_message" to cost, "daily_limit" to dailyLimit)
}

private val MODELS = listOf(Model(1, "Echo Lite", 0, 20), Model(2, "Echo Pro", 5, 100))

/** The running membership, moving a queued one in once the running one has expired. */
private fun currentMembership(user: User): Membership? {
    if (user.membership?.let { it.expiresAt <= now() } == true) {
        user.membership = user.queuedMembership
        user.queuedMembership = null
    }
    return user.membership?.takeIf { it.expiresAt > now() }
}

/** Takes Dhahab from the balance, or refuses as unpaid when the balance is short. */
private fun spend(user: User, amount: Int, actionType: String, label: String) {
    if (amount <= 0) return
    if (user.dhahab < amount) throw Refusal(402, "Not enough Dhahab: this costs $amount and your balance is ${user.dhahab}")
    user.dhahab -= amount
    user.transactions += Transaction(-amount, actionType, label, now())
}

private fun Call.aiChat(): AiChat = state.aiChats[id("id")]?.takeIf { it.userId == me.id } ?: throw Refusal(404, "No such chat")

private fun AiChat.lastAt() = messages.lastOrNull()?.createdAt ?: createdAt

private fun summary(chat: AiChat) = mapOf(
    "id" to chat.id, "title" to chat.title, "model_name" to MODELS.first { it.id == chat.modelId }.name,
    "share_token" to chat.shareToken, "last_message_at" to stamp(chat.lastAt()),
)

private fun messageJson(message: AiMessage) = mapOf(
    "id" to message.id, "role" to message.role, "content" to message.content,
    "dhahab_spent" to message.spent, "created_at" to stamp(message.createdAt),
)

private fun Call.usedToday(user: User, model: Model): Int {
    val day = stamp(now()).take(10)
    return state.aiChats.values.filter { it.userId == user.id && it.modelId == model.id }
        .sumOf { chat -> chat.messages.count { it.role == "user" && stamp(it.createdAt).startsWith(day) } }
}

/** The stand-in model's answer, computed from the prompt alone. */
private fun answer(prompt: String): String {
    val words = prompt.split(Regex("\\s+")).filter { it.isNotBlank() }
    val longest = words.maxByOrNull { it.length }.orEmpty()
    return "You wrote ${words.size} word(s) and ${prompt.length} character(s)" +
        (if (longest.isNotEmpty()) "; the longest word is \"$longest\"" else "") +
        ". Backwards: \"${prompt.reversed()}\""
}
