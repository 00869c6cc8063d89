/*
 * Shows the Dhahab balance, the current membership, the packages on offer, the Dhahab
 * transactions and the membership history, all loaded through SettingsViewModel when the screen
 * opens. Buy hands the package's slug to purchasePackage; whatever the server answers, a
 * confirmation or a refusal, shows in the bottom bar.
 */
package com.example.oschat.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.DhahabGold
import com.example.ui.theme.MessengerBlue

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MembershipScreen(
    vm: SettingsViewModel,
    onBack: () -> Unit
) {
    val uiState by vm.uiState.collectAsState()

    LaunchedEffect(Unit) {
        vm.loadMembershipDetails()
        vm.loadMembershipHistory()
    }
    DisposableEffect(Unit) { onDispose { vm.clearMessageAndError() } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = "Membership", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        },
        bottomBar = { SettingsStatusBar(uiState) }
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                Text(text = "${uiState.dhahabBalance} Dhahab", fontSize = 24.sp, fontWeight = FontWeight.Bold, color = DhahabGold)
                val membership = uiState.membership
                Text(
                    text = if (membership?.active == true) "Current plan: ${membership.package_slug}" else "No active membership",
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            items(uiState.membershipPackages, key = { it.slug }) { pkg ->
                val comingSoon = pkg.coming_soon || pkg.is_coming_soon
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text(text = pkg.name, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                            pkg.badge_text?.let { Text(text = it, color = DhahabGold, fontSize = 12.sp) }
                        }
                        Text(text = (pkg.price_text ?: "${pkg.price_dhahab} Dhahab") + (pkg.period?.let { " / $it" } ?: ""))
                        pkg.features.orEmpty().forEach { Text(text = "• $it", fontSize = 13.sp) }
                        Button(
                            onClick = { vm.purchasePackage(pkg.slug) },
                            enabled = pkg.purchasable && !comingSoon && !uiState.isLoading,
                            modifier = Modifier.testTag("buy_${pkg.slug}"),
                            colors = ButtonDefaults.buttonColors(containerColor = MessengerBlue)
                        ) {
                            Text(text = if (comingSoon) "Coming soon" else "Buy")
                        }
                    }
                }
            }
            if (uiState.dhahabTransactions.isNotEmpty()) {
                item { Text(text = "Transactions", fontWeight = FontWeight.Bold) }
            }
            items(uiState.dhahabTransactions) { tx ->
                MembershipRecord(tx.label.ifBlank { tx.action_type }, "${tx.points} · ${tx.created_at}")
            }
            if (uiState.membershipHistory.isNotEmpty()) {
                item { Text(text = "History", fontWeight = FontWeight.Bold) }
            }
            items(uiState.membershipHistory) { entry ->
                MembershipRecord(entry.package_name.ifBlank { entry.package_slug }, "${entry.payment_method} · ${entry.created_at}")
            }
        }
    }
}

/** One transaction or history line: what it was, then its amount or payment and its time. */
@Composable
private fun MembershipRecord(title: String, detail: String) {
    Row(modifier = Modifier.fillMaxWidth()) {
        Text(text = title, modifier = Modifier.weight(1f))
        Text(text = detail, fontSize = 12.sp)
    }
}
