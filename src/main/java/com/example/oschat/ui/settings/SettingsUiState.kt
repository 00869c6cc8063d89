/*
 * Holds one immutable snapshot of the settings data: the current user, local preference flags,
 * module data from API DTOs, and transient loading, message and error feedback. As a data class it
 * gets copy() and value equality, so changing any field yields a new instance that compares
 * unequal to the old one.
 */
package com.example.oschat.ui.settings

import com.example.oschat.data.api.BlockedUserDto
import com.example.oschat.data.api.DeviceSessionDto
import com.example.oschat.data.api.DhahabTransactionDto
import com.example.oschat.data.api.DownloadAppDto
import com.example.oschat.data.api.LanguageSettingsDto
import com.example.oschat.data.api.MembershipHistoryDto
import com.example.oschat.data.api.MembershipPackageDto
import com.example.oschat.data.api.ProfileVisitorDto
import com.example.oschat.data.api.ReferralDataDto
import com.example.oschat.data.api.UserDto
import com.example.oschat.data.api.UserMembershipDto
import com.example.oschat.data.api.VerificationStatusDto
import com.example.oschat.ui.auth.DEFAULT_COUNTRIES

/**
 * Defaults describe the state before anything is loaded: nullable DTOs stay null and lists stay
 * empty, notifications start on, theme starts as "system", and the balance is zero. Countries
 * start from DEFAULT_COUNTRIES rather than an empty list. The message and error fields are
 * independent, so both can be set at once.
 */
data class SettingsUiState(
    val user: UserDto? = null,
    val isChatHeadEnabled: Boolean = false,
    val isNotificationsEnabled: Boolean = true,
    val themeMode: String = "system",
    val isDynamicColorEnabled: Boolean = false,
    // Module data
    val dhahabBalance: Int = 0,
    val membership: UserMembershipDto? = null,
    val membershipPackages: List<MembershipPackageDto> = emptyList(),
    val dhahabTransactions: List<DhahabTransactionDto> = emptyList(),
    val blockedUsers: List<BlockedUserDto> = emptyList(),
    val activeDevices: List<DeviceSessionDto> = emptyList(),
    val ourSocialApps: List<DownloadAppDto> = emptyList(),
    val countries: List<String> = DEFAULT_COUNTRIES,
    val referralData: ReferralDataDto? = null,
    val membershipHistory: List<MembershipHistoryDto> = emptyList(),
    val profileVisitors: List<ProfileVisitorDto> = emptyList(),
    val languageSettings: LanguageSettingsDto? = null,
    val verificationStatus: VerificationStatusDto? = null,
    val isLoading: Boolean = false,
    val message: String? = null,
    val errorMessage: String? = null
)
