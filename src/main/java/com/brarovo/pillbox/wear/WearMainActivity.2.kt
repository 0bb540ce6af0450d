package com.brarovo.pillbox.wear

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.wear.compose.foundation.lazy.ScalingLazyColumn
import androidx.wear.compose.foundation.lazy.items
import androidx.wear.compose.material.Button
import androidx.wear.compose.material.Chip
import androidx.wear.compose.material.CircularProgressIndicator
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.Text
import androidx.wear.compose.material.TimeText
import androidx.wear.compose.navigation.SwipeDismissableNavHost
import androidx.wear.compose.navigation.rememberSwipeDismissableNavController
import androidx.wear.compose.navigation.composable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun WearApp(store: WearSnapshotStore) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var optimisticSnapshot by remember { mutableStateOf(WearDoseSnapshot.empty) }
    var toggleInProgress by remember { mutableStateOf(false) }
    val cachedSnapshot by store.snapshots.collectAsState(initial = WearDoseSnapshot.empty)

    LaunchedEffect(cachedSnapshot) {
        if (cachedSnapshot.updatedAtMillis > optimisticSnapshot.updatedAtMillis) {
            optimisticSnapshot = cachedSnapshot
        }
    }

    val client = remember {
        WearPhoneClient(context, store) { fresh ->
            optimisticSnapshot = fresh
            scope.launch {
                store.save(fresh)
            }
        }
    }

    DisposableEffect(client) {
        client.start()
        scope.launch {
            startClientSync(client)
        }
        onDispose {
            client.stop()
        }
    }

    val needsUpgrade = optimisticSnapshot.minimumSupportedVersion.isNotBlank() &&
        compareVersions("1.0.0", optimisticSnapshot.minimumSupportedVersion) < 0

    if (needsUpgrade) {
        val bg = wearBackgroundColor(optimisticSnapshot)

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(bg),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = "!",
                    color = MaterialTheme.colors.primary,
                    style = MaterialTheme.typography.title2,
                )

                Spacer(Modifier.height(8.dp))

                Text(
                    text = stringResource(R.string.wear_deprecation_title),
                    color = MaterialTheme.colors.primary,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.title2,
                )

                Spacer(Modifier.height(6.dp))

                Text(
                    text = stringResource(R.string.wear_deprecation_body, optimisticSnapshot.minimumSupportedVersion),
                    color = MaterialTheme.colors.secondary,
                    textAlign = TextAlign.Center,
                    maxLines = 4,
                    style = MaterialTheme.typography.caption2,
                )

                Spacer(Modifier.height(10.dp))

                Button(
                    onClick = {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}")))
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(stringResource(R.string.wear_deprecation_cta))
                }
            }
        }

        return
    }

    val toggleMinDurationMs = 1500L
    val navController = rememberSwipeDismissableNavController()
    SwipeDismissableNavHost(
        navController = navController,
        startDestination = "root",
    ) {
        composable("root") {
            RootTabs(
                snapshot = optimisticSnapshot,
                toggleInProgress = toggleInProgress,
                onToggle = { doseId -> navController.navigate("dose/$doseId") },
                onSelectProfile = { profileIndex ->
                    scope.launch {
                        toggleInProgress = true
                        val startedAt = System.currentTimeMillis()
                        client.selectProfile(profileIndex)
                        val elapsed = System.currentTimeMillis() - startedAt
                        if (elapsed < toggleMinDurationMs) {
                            delay(toggleMinDurationMs - elapsed)
                        }
                        toggleInProgress = false
                    }
                },
            )
        }
        composable("dose/{id}") { backStackEntry ->
            val doseId = backStackEntry.arguments?.getString("id")
            val dose = optimisticSnapshot.doses.firstOrNull { it.id == doseId }
            if (dose != null) {
                // Applies the new status locally first, then waits at least the minimum spinner time
                val markDose: (WearDoseStatus) -> Unit = { status ->
                    if (!toggleInProgress) {
                        toggleInProgress = true
                        scope.launch {
                            val startedAt = System.currentTimeMillis()
                            optimisticSnapshot = optimistic(
                                current = optimisticSnapshot,
                                dose = dose,
                                next = status,
                                save = { store.save(it) },
                            )
                            client.sendDoseStatus(dose.id, status)
                            val elapsed = System.currentTimeMillis() - startedAt
                            if (elapsed < toggleMinDurationMs) {
                                delay(toggleMinDurationMs - elapsed)
                            }
                            toggleInProgress = false
                            navController.popBackStack()
                        }
                    }
                }
                DoseDetail(
                    dose = dose,
                    toggleInProgress = toggleInProgress,
                    onMarkDone = { markDose(WearDoseStatus.taken) },
                    onSnooze = { markDose(WearDoseStatus.snoozed) },
                    onUndo = { markDose(WearDoseStatus.due) },
                )
            }
        }
    }
}

@Composable
private fun RootTabs(
    snapshot: WearDoseSnapshot,
    toggleInProgress: Boolean,
    onToggle: (String) -> Unit,
    onSelectProfile: (Int) -> Unit,
) {
    var selectedTab by remember { mutableStateOf(0) } // 0 = Today, 1 = Profiles

    val bg = wearBackgroundColor(snapshot)
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(bg),
        contentAlignment = Alignment.TopStart,
    ) {
        TimeText()

        Column(
            modifier = Modifier
                .fillMaxSize()
            .padding(top = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Chip(
                    label = { Text(stringResource(R.string.tab_today)) },
                    onClick = { selectedTab = 0 },
                    enabled = !toggleInProgress,
                )
                Spacer(Modifier.padding(horizontal = 4.dp))
                Chip(
                    label = { Text(stringResource(R.string.tab_profiles)) },
                    onClick = { selectedTab = 1 },
                    enabled = !toggleInProgress,
                )
            }

            if (selectedTab == 0) {
                TodayPage(
                    snapshot = snapshot,
                    toggleInProgress = toggleInProgress,
                    onToggle = onToggle,
                )
            } else {
                ProfilesPage(
                    snapshot = snapshot,
                    toggleInProgress = toggleInProgress,
                    onSelectProfile = onSelectProfile,
                )
            }

        }

        if (toggleInProgress) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0x66000000)),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }
        }
    }
}

@Composable
private fun TodayPage(
    snapshot: WearDoseSnapshot,
    toggleInProgress: Boolean,
    onToggle: (String) -> Unit,
) {
    val pageSnapshot = snapshot
    val allDosesMarked = pageSnapshot.total > 0 && pageSnapshot.taken == pageSnapshot.total
    val missedCount = pageSnapshot.doses.count { it.status == WearDoseStatus.missed }
    val prioritizedDose = pageSnapshot.doses.firstOrNull {
        it.status == WearDoseStatus.due || it.status == WearDoseStatus.snoozed || it.status == WearDoseStatus.upcoming
    }
    val centerLabel = if (allDosesMarked) {
        stringResource(R.string.wear_progress_all_doses_marked)
    } else {
        stringResource(R.string.wear_progress_almost_there)
    }
    val subtitle = if (pageSnapshot.total == 0) {
        stringResource(R.string.today_empty_title)
    } else if (allDosesMarked) {
        stringResource(R.string.wear_progress_rest_until_morning)
    } else {
        val nextDoseLabel = prioritizedDose?.let { dose ->
            dose.timeLabel + "" + statusLabel(dose.status)
        } ?: stringResource(R.string.wear_progress_almost_there)
        if (missedCount > 0) {
            nextDoseLabel + "" + stringResource(R.string.wear_missed_count, missedCount)
        } else {
            nextDoseLabel
        }
    }

    ScalingLazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        item {
            Text(
                text = stringResource(R.string.tab_today),
                style = MaterialTheme.typography.title3,
            )
        }
        item {
            Text(
                text = centerLabel,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.title2,
            )
        }
        item {
            Text(
                text = subtitle,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.caption2,
            )
        }
        // Nothing has arrived from the phone yet
        if (pageSnapshot.doses.isEmpty() && pageSnapshot.updatedAtMillis == 0L) {
            item {
                CircularProgressIndicator()
            }
        }
        items(pageSnapshot.doses, key = { it.id }) { dose ->
            Chip(
                label = { Text(dose.timeLabel, color = wearMedicineLabelColor(dose.labelColorRaw)) },
                secondaryLabel = { Text(statusLabel(dose.status), color = wearStatusBadgeColor(dose.status)) },
                onClick = { onToggle(dose.id) },
                enabled = !toggleInProgress,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

@Composable
private fun ProfilesPage(
    snapshot: WearDoseSnapshot,
    toggleInProgress: Boolean,
    onSelectProfile: (Int) -> Unit,
) {
    val isProfileInProgress = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    Box(
        modifier = Modifier.fillMaxSize(),
    ) {
        ScalingLazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            item {
                Text(
                    text = stringResource(R.string.tab_profiles),
                    style = MaterialTheme.typography.title3,
                )
            }
            if (snapshot.profiles.size <= 1) {
                item {
                    val profile = snapshot.profiles.firstOrNull()
                    Text(
                        text = if (profile != null) displayName(profile) else stringResource(R.string.profile_default_name),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.caption2,
                    )
                }
            } else {
                items(snapshot.profiles, key = { it.id }) { profile ->
                    Chip(
                        label = { Text(displayName(profile)) },
                        onClick = {
                            isProfileInProgress.value = true
                            scope.launch {
                                onSelectProfile(snapshot.profiles.indexOf(profile))
                                isProfileInProgress.value = false
                            }
                        },
                        enabled = !toggleInProgress,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }

        if (isProfileInProgress.value || toggleInProgress) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0x99000000)),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }
        }
    }
}

@Composable
private fun DoseDetail(
    dose: WearDoseItem,
    toggleInProgress: Boolean,
    onMarkDone: () -> Unit,
    onSnooze: () -> Unit,
    onUndo: () -> Unit,
) {
    ScalingLazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        item {
            Text(
                text = dose.timeLabel,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.title2,
            )
        }
        item {
            Text(
                text = statusLabel(dose.status),
                color = wearStatusBadgeColor(dose.status),
                style = MaterialTheme.typography.caption2,
            )
        }
        item {
            Spacer(Modifier.height(8.dp))
        }
        if (dose.status == WearDoseStatus.taken) {
            item {
                Chip(
                    label = { Text(stringResource(R.string.wear_action_undo)) },
                    onClick = onUndo,
                    enabled = !toggleInProgress,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        } else {
            item {
                Chip(
                    label = { Text(stringResource(R.string.wear_action_mark_taken)) },
                    onClick = onMarkDone,
                    enabled = !toggleInProgress,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            item {
                Chip(
                    label = { Text(stringResource(R.string.wear_action_snooze)) },
                    onClick = onSnooze,
                    enabled = !toggleInProgress,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

@Composable
private fun displayName(item: WearProfileItem): String {
    return if (item.hasDefaultStoredName) {
        stringResource(id = R.string.profile_default_name)
    } else {
        item.name
    }
}

@Composable
private fun statusLabel(status: WearDoseStatus): String {
    val resId = when (status) {
        WearDoseStatus.due -> R.string.status_due
        WearDoseStatus.upcoming -> R.string.status_upcoming
        WearDoseStatus.taken -> R.string.status_taken
        WearDoseStatus.missed -> R.string.status_missed
        WearDoseStatus.snoozed -> R.string.status_snoozed
    }
    return stringResource(id = resId)
}

private suspend fun optimistic(current: WearDoseSnapshot, dose: WearDoseItem, next: WearDoseStatus, save: suspend (WearDoseSnapshot) -> Unit, nowMillis: Long = System.currentTimeMillis()): WearDoseSnapshot {
    val updatedDoses = current.doses.map {
        if (it.id == dose.id) it.copy(status = next) else it
    }

    val updatedTaken = updatedDoses.count { it.status == WearDoseStatus.taken }
    val optimistic = current.copy(
        taken = updatedTaken,
        doses = updatedDoses,
        updatedAtMillis = nowMillis,
    )
    save(optimistic)

    return optimistic
}

private fun compareVersions(current: String, required: String): Int {
    fun parse(version: String): List<Int> {
        return version.split(*charArrayOf())
            .mapNotNull { segment -> segment.toIntOrNull() }
    }

    val currentParts = parse(current)
    val requiredParts = parse(required)
    val maxSize = maxOf(currentParts.size, requiredParts.size)

    for (index in 0 until maxSize) {
        val currentValue = currentParts.getOrElse(index) { 0 }
        val requiredValue = requiredParts.getOrElse(index) { 0 }
        if (currentValue != requiredValue) {
            return currentValue.compareTo(requiredValue)
        }
    }

    return 0
}

private fun wearBackgroundColor(snapshot: WearDoseSnapshot): Color =
    when (snapshot.colorAppearanceRaw.lowercase()) {
        "light" -> Color(0xFFF6F7FB)
        else -> Color(0xFF121724)
    }

private fun wearMedicineLabelColor(labelColorRaw: String): Color =
    when (labelColorRaw) {
        "sage" -> Color(0xFF2EB861)
        "peach" -> Color(0xFFFF9452)
        "honey" -> Color(0xFFEBC714)
        "teal" -> Color(0xFF00ADC7)
        "rose" -> Color(0xFFF22E6B)
        "plum" -> Color(0xFF9E2985)
        "slate" -> Color(0xFF61758F)
        "sky" -> Color(0xFF1F85FA)
        "moss" -> Color(0xFF669429)
        "coral" -> Color(0xFFFF6138)
        "indigo" -> Color(0xFF4047D1)
        "amber" -> Color(0xFFFAB20D)
        "mint" -> Color(0xFF05C79E)
        "lilac" -> Color(0xFF9452F2)
        "blush" -> Color(0xFFFA739E)
        "clay" -> Color(0xFFDB2E33)
        else -> Color(0xFF2EB861)
    }

private fun wearStatusBadgeColor(status: WearDoseStatus): Color =
    when (status) {
        WearDoseStatus.taken -> Color(0xFF2EB861)
        WearDoseStatus.missed -> Color(0xFFDB2E33)
        WearDoseStatus.due -> Color(0xFF1F85FA)
        WearDoseStatus.snoozed -> Color(0xFFFAB20D)
        WearDoseStatus.upcoming -> Color(0xFF61758F)
    }
