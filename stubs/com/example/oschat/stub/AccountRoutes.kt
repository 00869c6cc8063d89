/*
 * Stand-in for the app's server: accounts and profiles. Register (required fields checked, a taken
 * username or e-mail refused), login (wrong password refused), the sessions behind the Bearer tokens
 * (logout, logout of all or other devices, the device list), password reset and e-mail codes
 * (printed on the console instead of mailed), account deletion (password checked), the own and
 * public profiles with avatar/cover uploads, search, visitors, language, theme, referral data, and
 * the app-wide calls: app status (maintenance or updates by the stub.* system properties, read on
 * every call), the app list, countries and the feed-personalization reset.
 */
package com.example.oschat.stub

import java.util.Locale

internal fun Routes.accountRoutes() {
    post("v1/auth/register", open = true) {
        val username = required("username")
        val email = required("email")
        val password = required("password")
        val firstName = required("first_name")
        if (state.user(username) != null) throw Refusal(409, "The username $username is already taken")
        if (state.users.values.any { it.email.equals(email, ignoreCase = true) }) throw Refusal(409, "The e-mail $email is already registered")
        val referrer = text("ref_code")?.let { state.user(it) }
        val user = User(
            state.newId(), username, email, password, firstName, text("last_name"), text("gender"), text("country"),
            text("birth_date"), referrer?.id, now(),
        )
        state.users[user.id] = user
        signIn(user)
    }
    post("v1/auth/login", open = true) {
        val login = required("username")
        val password = required("password")
        val user = state.user(login) ?: state.users.values.firstOrNull { it.email.equals(login, ignoreCase = true) }
        if (user == null || user.password != password) throw Refusal(401, "Invalid username or password")
        signIn(user)
    }
    post("v1/auth/logout") {
        state.sessions.remove(session!!.token)
        mapOf("message" to "Signed out")
    }
    post("v1/auth/logout-all") {
        state.sessions.values.removeIf { it.userId == me.id }
        mapOf("message" to "Signed out everywhere")
    }
    post("v1/auth/logout-others") {
        val others = state.sessions.values.filter { it.userId == me.id && it !== session }
        others.forEach { state.sessions.remove(it.token) }
        mapOf("logged_out" to true, "app_devices_signed_out" to others.size, "web_sessions_signed_out" to 0)
    }
    get("v1/auth/devices") {
        val devices = state.sessions.values.filter { it.userId == me.id }.sortedByDescending { it.lastUsedAt }.map {
            mapOf(
                "id" to it.id, "kind" to "app", "label" to it.label, "device_type" to it.deviceType, "is_current" to (it === session),
                "signed_in_at" to stamp(it.signedInAt), "last_used_at" to stamp(it.lastUsedAt),
            )
        }
        mapOf("devices" to devices, "count" to devices.size)
    }
    delete("v1/auth/devices/{kind}/{id}") {
        val target = state.sessions.values.firstOrNull { it.id == id("id") && it.userId == me.id && path("kind") == "app" }
            ?: throw Refusal(404, "No such device")
        state.sessions.remove(target.token)
        mapOf("message" to "Device signed out")
    }
    post("v1/auth/forgot-password", open = true) {
        val email = required("email")
        state.users.values.firstOrNull { it.email.equals(email, ignoreCase = true) }?.let { user ->
            val code = state.newCode()
            state.resetCodes[code] = user.id
            state.mail(user.email, "Password reset code", code)
        }
        mapOf("message" to "If the e-mail is registered, a reset code has been sent")
    }
    post("v1/auth/reset-password", open = true) {
        val code = required("token")
        val newPassword = required("new_password")
        val user = state.resetCodes.remove(code)?.let { state.users[it] } ?: throw Refusal(400, "Invalid or expired reset code")
        user.password = newPassword
        state.sessions.values.removeIf { it.userId == user.id }
        mapOf("message" to "Password has been reset")
    }
    delete("v1/auth/account") {
        val user = me
        if (user.password != required("password")) throw Refusal(403, "Wrong password")
        state.deleteUser(user)
        mapOf("message" to "Account deleted")
    }

    get("v1/users/me") { userJson(me, me) }
    put("v1/users/me") {
        val user = me
        text("new_password")?.takeIf { it.isNotBlank() }?.let { newPassword ->
            if (text("current_password") != user.password) throw Refusal(403, "The current password is wrong")
            user.password = newPassword
        }
        text("email")?.takeIf { it.isNotBlank() && !it.equals(user.email, ignoreCase = true) }?.let { email ->
            if (state.users.values.any { it.email.equals(email, ignoreCase = true) }) throw Refusal(409, "The e-mail $email is already registered")
            user.email = email
            user.emailVerified = false
        }
        text("first_name")?.takeIf { it.isNotBlank() }?.let { user.firstName = it }
        text("last_name")?.let { user.lastName = it }
        text("about_me")?.let { user.aboutMe = it }
        text("location")?.let { user.location = it }
        text("phone_number")?.let { user.phone = it }
        text("gender")?.let { user.gender = it }
        text("country")?.let { user.country = it }
        text("birth_date")?.let { user.birthDate = it }
        mapOf("message" to "Profile updated")
    }
    post("v1/users/me/avatar") {
        me.avatar = store(file("file") ?: throw Refusal(400, "The file part file is required"))
        mapOf("avatar" to me.avatar)
    }
    post("v1/users/me/cover") {
        me.cover = store(file("file") ?: throw Refusal(400, "The file part file is required"))
        mapOf("cover" to me.cover)
    }
    post("v1/users/me/email/verify") {
        val user = me
        if (user.emailVerified) throw Refusal(400, "Your e-mail is already verified")
        sendEmailCode(user, "verify", user.email)
    }
    post("v1/users/me/email/change") {
        val user = me
        val email = required("new_email")
        if (user.password != required("current_password")) throw Refusal(403, "The current password is wrong")
        if (state.users.values.any { it.email.equals(email, ignoreCase = true) }) throw Refusal(409, "The e-mail $email is already registered")
        sendEmailCode(user, "change", email)
    }
    post("v1/users/me/email/resend") {
        val pending = me.emailPending ?: throw Refusal(400, "No code is pending")
        sendEmailCode(me, pending.purpose, pending.email)
    }
    post("v1/users/me/email/confirm") {
        val user = me
        val pending = user.emailPending ?: throw Refusal(400, "No code is pending")
        if (required("code").trim() != pending.code) throw Refusal(400, "The code is wrong")
        user.email = pending.email
        user.emailVerified = true
        user.emailPending = null
        emailAction(user, "Your e-mail ${user.email} is verified", pending.purpose)
    }
    delete("v1/users/me/email/pending") {
        val purpose = me.emailPending?.purpose
        me.emailPending = null
        emailAction(me, "The pending e-mail code was cancelled", purpose) + ("cancelled" to true)
    }
    get("v1/users/me/visitors") {
        state.visits.filterKeys { it.first == me.id }.entries.sortedByDescending { it.value }.mapNotNull { (key, time) ->
            state.users[key.second]?.let { it.brief() + ("last_visit" to stamp(time)) }
        }
    }
    put("v1/users/me/theme") {
        me.theme = mapOf("bg" to required("bg"), "text" to required("text"))
        mapOf("profile_theme" to me.theme)
    }
    delete("v1/users/me/theme") {
        me.theme = null
        emptyMap<String, Any>()
    }
    get("v1/users/me/language") { languageSettings(me) }
    put("v1/users/me/language") {
        val codes = LANGUAGES.toSet()
        text("ui_lang")?.let { if (it !in codes) throw Refusal(400, "Unknown language $it"); me.uiLang = it }
        text("trans_lang")?.let { if (it !in codes) throw Refusal(400, "Unknown language $it"); me.transLang = it }
        languageSettings(me)
    }
    get("v1/users/{username}") {
        val user = state.user(path("username")) ?: throw Refusal(404, "User not found")
        if (user.id != me.id) state.visits[user.id to me.id] = now()
        userJson(user, me)
    }
    get("v1/search") {
        val query = query("query").orEmpty().trim()
        if (query.isEmpty() || (query("type") ?: "users") != "users") return@get emptyList<Any>()
        val page = (queryInt("page") ?: 1).coerceAtLeast(1)
        state.users.values
            .filter { it.id != me.id && (it.username.contains(query, true) || it.name.contains(query, true)) }
            .drop((page - 1) * PAGE).take(PAGE)
            .map { userJson(it, me) }
    }
    get("v1/verification/status") {
        mapOf("is_verified" to false, "can_apply" to true, "cooldown_left_days" to 0)
    }
    get("v1/referral") {
        val referees = state.users.values.filter { it.referrerId == me.id }
        mapOf(
            "enabled" to true,
            "referral_link" to "${baseUrl()}register?ref=${me.username}",
            "username" to me.username,
            "stats" to mapOf("total_referred" to referees.size, "completed" to 0, "total_earned" to 0),
            "bonuses" to mapOf("initial" to 0, "full" to 0, "referee" to 0, "require_days" to 7),
            "recent_referees" to referees.sortedByDescending { it.createdAt }.take(10).map {
                mapOf("username" to it.username, "created_at" to stamp(it.createdAt), "status" to "pending")
            },
        )
    }
    post("v1/feed/reset-personalization") {
        mapOf("reset" to true, "message" to "Your feed personalization has been reset")
    }

    get("v1/app/status", open = true) {
        val version = query("version") ?: "1.3.0"
        val newer = version.split('.').mapIndexed { i, part -> if (i == 1) ((part.toIntOrNull() ?: 0) + 1).toString() else part }.joinToString(".")
        val maintenance = flag("stub.maintenance")
        val required = flag("stub.update.required")
        val available = required || flag("stub.update.available")
        mapOf(
            "app" to (query("app") ?: "oschat"), "platform" to (query("platform") ?: "android"),
            "maintenance" to maintenance,
            "maintenance_message" to if (maintenance) "OS Chat is down for maintenance. Please try again later." else null,
            "current_version" to version,
            "min_version" to if (required) newer else version,
            "latest_version" to if (available) newer else version,
            "update_required" to required, "update_available" to available,
            "update_url" to "${baseUrl()}apps/oschat/android", "download_page" to "${baseUrl()}apps/oschat",
        )
    }
    get("v1/app/list", open = true) {
        val apps = listOf(
            mapOf(
                "slug" to "oschat", "name" to "OS Chat", "tagline" to "Messenger", "download_page" to "${baseUrl()}apps/oschat",
                "platforms" to listOf(
                    mapOf("platform" to "android", "latest_version" to "1.3.0", "min_version" to "1.3.0", "download_url" to "${baseUrl()}apps/oschat/android"),
                ),
            ),
        )
        mapOf("apps" to apps, "count" to apps.size)
    }
    get("v1/countries", open = true) {
        val countries = Locale.getISOCountries().map { Locale("", it).getDisplayCountry(Locale.ENGLISH) }.sorted()
        mapOf("countries" to countries, "count" to countries.size)
    }
    get("uploads/{name}", open = true) {
        media(state.uploads["uploads/${path("name")}"] ?: throw Refusal(404, "Not found"))
    }
}

internal const val PAGE = 30

private val LANGUAGES = listOf("en", "bn", "ar", "hi", "ur", "es", "fr", "de", "tr", "id")

/** Opens a session for the user and answers as login and register do: {token, user}. */
private fun Call.signIn(user: User): Map<String, Any?> {
    val session = Session(state.newId(), state.newToken(), user.id, text("device_label") ?: "Android device", text("device_type"), now())
    state.sessions[session.token] = session
    user.lastActive = session.signedInAt
    return mapOf("token" to session.token, "user" to userJson(user, user))
}

/** UserDto as the viewer sees it: the own profile carries the private fields too. */
internal fun Call.userJson(user: User, viewer: User): Map<String, Any?> {
    val json = linkedMapOf<String, Any?>(
        "id" to user.id, "username" to user.username, "first_name" to user.firstName, "last_name" to user.lastName,
        "avatar" to user.avatar, "profile_image_path" to user.avatar, "cover" to user.cover, "about_me" to user.aboutMe,
        "gender" to user.gender, "country" to user.country, "location" to user.location,
        "friend_count" to state.friendships.count { it.first == user.id || it.second == user.id },
        "follower_count" to 0, "following_count" to 0, "post_count" to 0,
        "is_own" to (user.id == viewer.id), "created_at" to stamp(user.createdAt),
    )
    if (user.id == viewer.id) {
        json += mapOf(
            "email" to user.email, "phone_number" to user.phone, "birth_date" to user.birthDate, "dhahab_points" to user.dhahab,
            "email_verified" to user.emailVerified, "email_pending" to user.emailPending?.let { pendingJson(it) },
            "ui_lang" to user.uiLang, "trans_lang" to user.transLang, "profile_theme" to user.theme,
        )
    } else {
        json["friendship_status"] = when {
            state.areFriends(user.id, viewer.id) -> 1
            (viewer.id to user.id) in state.friendRequests -> 0
            else -> null
        }
        json["is_blocked_by_me"] = (viewer.id to user.id) in state.blocks
    }
    return json
}

private fun pendingJson(pending: EmailCode) = mapOf(
    "purpose" to pending.purpose, "email" to pending.email, "target_email" to pending.email,
    "last_sent_at" to stamp(pending.sentAt), "expires_at" to stamp(pending.sentAt + DAY),
)

private fun Call.sendEmailCode(user: User, purpose: String, email: String): Map<String, Any?> {
    val pending = EmailCode(purpose, email, state.newCode(), now())
    user.emailPending = pending
    state.mail(email, if (purpose == "change") "Code to confirm your new e-mail" else "E-mail verification code", pending.code)
    return emailAction(user, "An 8-digit code was sent to $email", purpose)
}

private fun emailAction(user: User, message: String, purpose: String?) = mapOf(
    "message" to message, "purpose" to purpose,
    "email_state" to mapOf(
        "email" to user.email, "verified" to user.emailVerified, "email_verified" to user.emailVerified,
        "pending" to user.emailPending?.let { pendingJson(it) },
    ),
)

private fun languageSettings(user: User) = mapOf(
    "ui_lang" to user.uiLang, "trans_lang" to user.transLang, "translation_enabled" to true,
    "available_languages" to LANGUAGES.map { mapOf("code" to it, "name" to Locale(it).getDisplayLanguage(Locale.ENGLISH)) },
)

/** A stub.* switch: set (empty or "true") turns it on, for every call that reads it afterwards. */
private fun flag(name: String) = System.getProperty(name)?.let { it.isEmpty() || it.toBoolean() } ?: false

/** Removes a user and what only that user had: sessions, friendships, blocks, memberships, stories, AI chats. */
private fun StubState.deleteUser(user: User) {
    users.remove(user.id)
    sessions.values.removeIf { it.userId == user.id }
    friendships.removeIf { it.first == user.id || it.second == user.id }
    friendRequests.removeIf { it.first == user.id || it.second == user.id }
    blocks.keys.removeIf { it.first == user.id || it.second == user.id }
    groups.values.filter { user.id in it.members }.forEach { leaveGroup(it, user.id) }
    invites.values.removeIf { it.userId == user.id }
    stories.values.removeIf { it.userId == user.id }
    aiChats.values.removeIf { it.userId == user.id }
}
