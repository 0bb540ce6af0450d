/*
 * Runs the watch app's Compose UI. It shows today's doses and profiles from a snapshot held in
 * memory, mirrors that snapshot to WearSnapshotStore, and sends take, unmark, snooze and
 * profile-switch commands to the phone through WearPhoneClient. WearApp owns the shared state, a
 * snapshot MutableState and a busy flag, and passes both into the routes and the command
 * functions. Each command follows the same order: refuse if busy, set busy, and where needed apply
 * and save an optimistic snapshot. It then sends the command, waits up to five seconds for the
 * store to emit a newer snapshot or else requests a full sync, and finally clears busy. Snapshots
 * from the store replace the one on screen only when newer, and an outdated installed version
 * replaces the whole UI with an upgrade screen.
 */
package com.brarovo.pillbox.wear

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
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
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircleOutline
import androidx.compose.material.icons.filled.RemoveCircleOutline
import androidx.compose.material.icons.filled.Snooze
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.wear.compose.foundation.lazy.ScalingLazyColumn
import androidx.wear.compose.foundation.lazy.ScalingLazyListScope
import androidx.wear.compose.foundation.lazy.items
import androidx.wear.compose.material.Button
import androidx.wear.compose.material.Chip
import androidx.wear.compose.material.CircularProgressIndicator
import androidx.wear.compose.material.Icon
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.Text
import androidx.wear.compose.material.TimeText
import androidx.wear.compose.navigation.SwipeDismissableNavHost
import androidx.wear.compose.navigation.composable
import androidx.wear.compose.navigation.rememberSwipeDismissableNavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class WearMainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new store is built from the application context on each onCreate and handed to
        // WearApp.
        val store = WearSnapshotStore(applicationContext)
        setContent {
            MaterialTheme {
                WearApp(store = store)
            }
        }
    }
}

@Composable
fun WearApp(store: WearSnapshotStore) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds the snapshot the UI shows. Routes and command helpers read and write it as
    // snapshotState, while optimisticSnapshot is only a delegate over this same state.
    val snapshotState = remember { mutableStateOf(WearDoseSnapshot.empty) }
    var optimisticSnapshot by snapshotState
    // Busy flag shared by every command path. While true it blocks new commands and disables chips
    // and buttons, until the finally block of the running command clears it.
    val commandInFlightState = remember { mutableStateOf(false) }
    // How long a command waits for the phone's reply before asking for a full sync instead.
    val commandReplyTimeoutMillis = 5_000L
    // Holds the empty snapshot until the store's flow emits. The LaunchedEffect below decides
    // whether each emission is shown.
    val cachedSnapshot by store.snapshots.collectAsState(initial = WearDoseSnapshot.empty)

    // Adopts a stored snapshot only if it is newer than the one on screen, so an older cached
    // emission cannot overwrite an optimistic change. Example: with the screen at 2000, an
    // emission at 1500 is ignored and one at 2500 is shown.
    LaunchedEffect(cachedSnapshot) {
        if (cachedSnapshot.updatedAtMillis > optimisticSnapshot.updatedAtMillis) {
            optimisticSnapshot = cachedSnapshot
        }
    }

    // Created once and kept across recompositions, so its callback keeps writing to this same
    // state. Each decoded snapshot is shown at once, skipping the newer-than check above, and is
    // then saved to the store in a coroutine from scope.
    val client = remember {
        WearPhoneClient(context, store) { fresh ->
            optimisticSnapshot = fresh
            scope.launch {
                saveWearSnapshot(store, fresh)
            }
        }
    }

    // Ties the client's data listener to this composition: it starts listening, asks the phone for
    // a fresh snapshot, and stops listening when WearApp leaves composition. The sync runs in
    // scope, so it is cancelled along with the composition.
    DisposableEffect(client) {
        client.start()
        scope.launch {
            startClientSync(client)
        }
        onDispose {
            client.stop()
        }
    }

    // Read once per context. A missing versionName becomes an empty string, which parses to no
    // segments and so compares as all zeros.
    val installedVersion = remember(context) {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    }
    // A blank minimum turns the check off; otherwise the installed version must be at least the
    // minimum. Example: installed "1.4" against minimum "1.10" compares 4 with 10, so the upgrade
    // screen shows.
    val needsUpgrade = optimisticSnapshot.minimumSupportedVersion.isNotBlank() &&
        compareVersions(installedVersion, optimisticSnapshot.minimumSupportedVersion) < 0

    // Returns before the navigation host is built, so no route or command can be reached while the
    // installed version is below the snapshot's minimum.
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

                // Opens the store listing for this package name through an ACTION_VIEW intent.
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

    // Built only when no upgrade is needed. The start route holds the tabs, and dose details are
    // pushed on top of it; they are dismissed by swipe or when a command function pops the back
    // stack.
    val navController = rememberSwipeDismissableNavController()
    SwipeDismissableNavHost(
        navController = navController,
        startDestination = "root",
    ) {
        // Reads both states inside the route, so any change recomposes it and the tabs receive
        // fresh values as plain parameters.
        composable("root") {
            val currentSnapshot: WearDoseSnapshot = snapshotState.value
            val commandInFlight: Boolean = commandInFlightState.value
            val onOpenDose: (String) -> Unit = remember(navController) {
                { id -> navController.navigate("dose/$id") }
            }
            // Switches profile on the phone without an optimistic change. It notes the current
            // timestamp, sends setProfile, and waits up to the timeout for the store to emit
            // anything newer; on timeout it asks for a full sync instead. The busy check and set
            // run before the first suspension on the composition's main-thread scope, so two quick
            // taps cannot both pass.
            val onSwitchProfile: (Int) -> Unit = remember(scope, client, store) {
                { profileId ->
                    scope.launch {
                        if (commandInFlightState.value) return@launch
                        commandInFlightState.value = true
                        try {
                            val previousUpdatedAt: Long = snapshotState.value.updatedAtMillis
                            client.sendCommand(
                                WearDoseCommand.setProfile, profileId = profileId
                            )
                            val reply: WearDoseSnapshot? = withTimeoutOrNull(
                                commandReplyTimeoutMillis
                            ) {
                                store.snapshots.first { it.updatedAtMillis > previousUpdatedAt }
                            }
                            if (reply == null) {
                                client.requestSync()
                            }
                        } finally {
                            commandInFlightState.value = false
                        }
                    }
                    // Ends the lambda with Unit, so it yields Unit to match (Int) -> Unit rather
                    // than the launched Job.
                    Unit
                }
            }
            RootTabs(
                currentSnapshot, commandInFlight, onOpenDose, onSwitchProfile
            )
        }
        // Detail route: shows the dose named by the "id" argument, or a hint to open the phone app.
        composable("dose/{id}") { entry ->
            val snapshot = snapshotState.value
            // A missing argument yields an empty id, which matches no dose and shows the phone
            // hint. A dose that has vanished from a newer snapshot ends up the same way.
            val doseId = entry.arguments?.getString("id").orEmpty()
            val dose = snapshot.doses.firstOrNull { it.id == doseId }
            if (dose == null) {
                Text(stringResource(R.string.wear_open_phone), Modifier.padding(16.dp))
            } else {
                val commandInFlight = commandInFlightState.value
                // Each callback is keyed on dose, so a new snapshot that changes the dose builds
                // callbacks carrying the current item. The launch runs in WearApp's scope, so
                // leaving this screen does not cancel a pending command.
                val onTake = remember(scope, dose, store, client, navController) {
                    {
                        scope.launch { sendDoseCommand(dose, WearActions.NORMAL, client, commandReplyTimeoutMillis, navController, commandInFlightState, snapshotState, store) }
                        Unit
                    }
                }
                val onUnmark = remember(scope, dose, store, client, navController) {
                    {
                        scope.launch { sendDoseCommand(dose, WearActions.UNMARK, client, commandReplyTimeoutMillis, navController, commandInFlightState, snapshotState, store) }
                        Unit
                    }
                }
                val onSnooze = remember(scope, dose, store, client, navController) {
                    {
                        scope.launch { sendDoseCommand(dose, WearActions.SNOOZE, client, commandReplyTimeoutMillis, navController, commandInFlightState, snapshotState, store) }
                        Unit
                    }
                }
                DoseDetail(
                    dose,
                    commandInFlight,
                    onTake,
                    onUnmark,
                    onSnooze,
                )
            }
        }
    }
}

@Composable
private fun RootTabs(
    snapshot: WearDoseSnapshot,
    commandInFlight: Boolean,
    onOpenDose: (String) -> Unit,
    onSelectProfile: (Int) -> Unit,
) {
    // Lives in this route's composition. Switching tabs changes only which page is drawn, never
    // the snapshot.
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
                    enabled = !commandInFlight,
                )
                Spacer(Modifier.padding(horizontal = 4.dp))
                Chip(
                    label = { Text(stringResource(R.string.tab_profiles)) },
                    onClick = { selectedTab = 1 },
                    enabled = !commandInFlight,
                )
            }

            if (selectedTab == 0) {
                TodayPage(
                    snapshot = snapshot,
                    commandInFlight = commandInFlight,
                    onOpenDose = onOpenDose,
                )
            } else {
                ProfilesPage(
                    snapshot = snapshot,
                    commandInFlight = commandInFlight,
                    onSelectProfile = onSelectProfile,
                )
            }

        }

        // Translucent scrim drawn last, so it sits over the tabs and pages while a command runs.
        if (commandInFlight) {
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
    commandInFlight: Boolean,
    onOpenDose: (String) -> Unit,
) {
    // Requires total > 0, so an empty day does not count as complete. taken comes from the
    // snapshot, and optimistic() recomputes it from dose statuses.
    val allDosesMarked = snapshot.total > 0 && snapshot.taken == snapshot.total
    val missedCount = snapshot.doses.count { it.status == WearDoseStatus.missed }
    // Picks the first dose in list order that still needs action; missed and taken doses are
    // skipped.
    val prioritizedDose = snapshot.doses.firstOrNull {
        it.status == WearDoseStatus.due || it.status == WearDoseStatus.snoozed || it.status == WearDoseStatus.upcoming
    }
    val centerLabel = if (allDosesMarked) {
        stringResource(R.string.wear_progress_all_doses_marked)
    } else {
        stringResource(R.string.wear_progress_almost_there)
    }
    // Chooses the subtitle in priority order: no doses, then all marked, then the next dose plus
    // the missed count. Example: doses [missed, due at 08:00, upcoming] with total 3 and taken 0
    // give "08:00 · " plus the due label, then " · " and the one-missed text.
    val subtitle = if (snapshot.total == 0) {
        stringResource(R.string.today_empty_title)
    } else if (allDosesMarked) {
        stringResource(R.string.wear_progress_rest_until_morning)
    } else {
        val nextDoseLabel = prioritizedDose?.let { dose ->
            dose.timeLabel + " · " + statusLabel(dose.status)
        } ?: stringResource(R.string.wear_progress_almost_there)
        if (missedCount > 0) {
            nextDoseLabel + " · " + stringResource(R.string.wear_missed_count, missedCount)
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
        if (snapshot.doses.isEmpty() && snapshot.updatedAtMillis == 0L) {
            item {
                CircularProgressIndicator()
            }
        }
        // Uses dose ids as lazy-list keys, and those keys must be unique within the list.
        items(snapshot.doses, key = { it.id }) {
            Chip(
                label = { TodayDoseLabel(it) },
                // Checks busy too, so a tap that lands while a command is pending is dropped.
                onClick = { if (!commandInFlight) onOpenDose(it.id) },
                enabled = !commandInFlight,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

@Composable
private fun TodayDoseLabel(dose: WearDoseItem) {
    Column {
        // Keeps the time and name on one line, coloured by the medicine's label colour name.
        Text("${dose.timeLabel} · ${dose.medicineName}", color = wearMedicineLabelColor(dose.labelColorRaw), maxLines = 1)
        Text(statusLabel(dose.status), color = wearStatusBadgeColor(dose.status))
    }
}

@Composable
private fun ProfilesPage(
    snapshot: WearDoseSnapshot,
    commandInFlight: Boolean,
    onSelectProfile: (Int) -> Unit,
) {
    // Local guard against repeated profile taps. profilesListContent sets it and clears it 800 ms
    // later, separately from the shared busy flag.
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
            profilesListContent(snapshot, commandInFlight, onSelectProfile, scope, isProfileInProgress)
        }

        // Shows a darker scrim while either the local guard or a shared command is active.
        if (isProfileInProgress.value || commandInFlight) {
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

/**
 * Holds the snapshot and busy flag fixed when built, so a changed snapshot or busy flag needs a
 * new call.
 */
private fun ScalingLazyListScope.profilesListContent(
    snapshot: WearDoseSnapshot,
    busy: Boolean,
    onSelectProfile: (Int) -> Unit,
    scope: CoroutineScope,
    selecting: MutableState<Boolean>,
) {
    item {
        Text(
            text = stringResource(R.string.tab_profiles),
            style = MaterialTheme.typography.title3,
        )
    }
    // With one profile or none there is nothing to switch to, so only a label is shown and no
    // chips.
    if (snapshot.profiles.size <= 1) {
        item {
            // Name of the first profile, or the default name when there is none.
            val profile = snapshot.profiles.firstOrNull()
            val label = profile?.displayName() ?: stringResource(R.string.profile_default_name)
            Text(
                text = label,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.caption2,
            )
        }
    } else {
        items(snapshot.profiles, key = { it.id }) { profile ->
            Chip(
                label = {
                    val name = profile.displayName()
                    Text(
                        text = buildString {
                            append(name)
                            // Marks the active profile by comparing its id with activeProfileId.
                            if (profile.id == snapshot.activeProfileId) append(" ✓")
                        },
                    )
                },
                onClick = {
                    // Ignore taps on the active profile and while a switch is still settling.
                    if (profile.id != snapshot.activeProfileId && !selecting.value) {
                        selecting.value = true
                        // The phone reads a profile id, not the profile's place in this list.
                        onSelectProfile(profile.id)
                        // Clears the local guard after 800 ms in the page's scope, whether or not
                        // the phone has replied. The wait for the reply is covered by the shared
                        // busy flag that onSelectProfile sets.
                        scope.launch { delay(800); selecting.value = false }
                    }
                },
                enabled = !busy,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

@Composable
private fun DoseDetail(
    dose: WearDoseItem,
    commandInFlight: Boolean,
    onTake: () -> Unit,
    onUnmark: () -> Unit,
    onSnooze: () -> Unit,
) {
    ScalingLazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        item {
            Text(dose.medicineName, style = MaterialTheme.typography.title2)
        }
        item {
            Text("${dose.timeLabel} · ${dose.dosage}")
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
        // The three buttons share one layout (icon, 6dp gap, label) and differ only in icon and
        // label. The icons are decorative, with no content description: the label carries the
        // meaning for accessibility. While busy the buttons are disabled, so taps never reach
        // their callbacks.
        // Each is full width, so the icon and label fit; the default round button clips them.
        if (dose.status == WearDoseStatus.taken) {
            item {
                // Undo button for an already-taken dose.
                Button(
                    onClick = onUnmark,
                    enabled = !commandInFlight,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.Filled.RemoveCircleOutline,
                            contentDescription = null,
                        )
                        Spacer(Modifier.width(6.dp))
                        Text(stringResource(R.string.unmark))
                    }
                }
            }
        } else {
            // Any dose not yet taken, including a missed or snoozed one, offers take and snooze
            // instead.
            item {
                Button(
                    onClick = onTake,
                    enabled = !commandInFlight,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.Filled.CheckCircleOutline,
                            contentDescription = null,
                        )
                        Spacer(Modifier.width(6.dp))
                        Text(stringResource(R.string.mark_taken_long))
                    }
                }
            }
            item {
                Button(
                    onClick = onSnooze,
                    enabled = !commandInFlight,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.Filled.Snooze,
                            contentDescription = null,
                        )
                        Spacer(Modifier.width(6.dp))
                        Text(stringResource(R.string.snooze))
                    }
                }
            }
        }
    }
}

@Composable
private fun WearProfileItem.displayName(): String {
    // Shows the localized default name when the stored name is the default one, so that label
    // follows the device's language.
    return if (hasDefaultStoredName) {
        stringResource(id = R.string.profile_default_name)
    } else {
        name
    }
}

@Composable
private fun statusLabel(status: WearDoseStatus): String {
    // This when is exhaustive over the enum, so a new status will not compile until it gets a
    // label.
    val resId = when (status) {
        WearDoseStatus.due -> R.string.status_due
        WearDoseStatus.upcoming -> R.string.status_upcoming
        WearDoseStatus.taken -> R.string.status_taken
        WearDoseStatus.missed -> R.string.status_missed
        WearDoseStatus.snoozed -> R.string.status_snoozed
    }
    return stringResource(id = resId)
}

/**
 * Builds the locally assumed snapshot. The chosen dose gets the next status, taken is recounted
 * from all dose statuses, and updatedAtMillis is set to nowMillis; save then runs before the
 * result is returned. Example: with three doses and one taken, marking another taken gives taken =
 * 2 and leaves total unchanged, while unmarking moves a dose to due and lowers the count by one.
 */
private suspend fun WearDoseSnapshot.optimistic(dose: WearDoseItem, next: WearDoseStatus, save: suspend (WearDoseSnapshot) -> Unit, nowMillis: Long = System.currentTimeMillis()): WearDoseSnapshot {
    val updatedDoses = doses.map {
        if (it.id == dose.id) it.copy(status = next) else it
    }

    val updatedTaken = updatedDoses.count { it.status == WearDoseStatus.taken }
    val optimistic = copy(
        taken = updatedTaken,
        doses = updatedDoses,
        updatedAtMillis = nowMillis,
    )
    save(optimistic)

    return optimistic
}

/**
 * Suspend wrapper that lets the client callback save from a coroutine launched in scope.
 */
private suspend fun saveWearSnapshot(store: WearSnapshotStore, snapshot: WearDoseSnapshot) {
    store.save(snapshot)
}

/**
 * Requests a sync from the phone. Passes straight to the client; failures from requestSync reach
 * the caller.
 */
private suspend fun startClientSync(client: WearPhoneClient) {
    client.requestSync()
}

private suspend fun saveOptimistic(
    store: WearSnapshotStore,
    snapshot: MutableState<WearDoseSnapshot>,
    value: WearDoseSnapshot
) {
    // Sets the Compose state before the store write, so the screen changes at once while
    // store.save is still suspended.
    snapshot.value = value
    store.save(value)
}

/**
 * Waits until the store emits a snapshot updated after [sinceUpdatedAt].
 */
private suspend fun awaitReplyApplied(store: WearSnapshotStore, sinceUpdatedAt: Long): WearDoseSnapshot {
    // Counts only strictly newer snapshots, so the optimistic snapshot itself, stamped with that
    // same time, is not taken as the reply.
    return store.snapshots
        .first { snapshot -> snapshot.updatedAtMillis > sinceUpdatedAt }
}

/** The dose detail's actions: NORMAL marks the dose taken, UNMARK undoes that, SNOOZE snoozes it. */
private enum class WearActions { NORMAL, UNMARK, SNOOZE }

/**
 * Routes an action to its command function. All three share the same guard, wait and pop sequence,
 * and differ only in the optimistic status and the command sent.
 */
private suspend fun sendDoseCommand(
    dose: WearDoseItem,
    action: WearActions,
    client: WearPhoneClient,
    commandReplyTimeoutMillis: Long,
    nav: NavHostController,
    commandInFlight: MutableState<Boolean>,
    snapshot: MutableState<WearDoseSnapshot>,
    store: WearSnapshotStore,
) = when (action) {
    WearActions.NORMAL -> takeDoseCommand(dose, client, commandReplyTimeoutMillis, nav, commandInFlight, snapshot, store)
    WearActions.UNMARK -> unmarkDose(dose, client, commandReplyTimeoutMillis, nav, commandInFlight, snapshot, store)
    WearActions.SNOOZE -> snoozeDose(dose, client, commandReplyTimeoutMillis, nav, commandInFlight, snapshot, store)
}

private suspend fun takeDoseCommand(
    dose: WearDoseItem,
    client: WearPhoneClient,
    commandReplyTimeoutMillis: Long,
    nav: NavHostController,
    commandInFlightState: MutableState<Boolean>,
    snapshotState: MutableState<WearDoseSnapshot>,
    store: WearSnapshotStore,
) {
    // Returns without doing anything while another command runs. The check and set happen before
    // the first suspension, so taps arriving on the main thread cannot both pass.
    if (commandInFlightState.value) return
    commandInFlightState.value = true
    try {
        val now = System.currentTimeMillis()
        // The optimistic snapshot is shown and saved before sending, so the dose reads as taken
        // even if the phone never replies.
        val optimistic = snapshotState.value.optimistic(dose, WearDoseStatus.taken, { saveOptimistic(store, snapshotState, it) }, now)
        client.sendCommand(WearDoseCommand.take, dose.medicineId, dose.scheduledAtMillis, dose.recordId)
        // Waits for any stored snapshot stamped after the optimistic one. If none arrives within
        // the timeout, it asks the phone for a full sync.
        withTimeoutOrNull(commandReplyTimeoutMillis) {
            awaitReplyApplied(store, optimistic.updatedAtMillis)
        } ?: client.requestSync()
        // Pops even after a timeout, or when sendCommand reported no phone, returning to the list
        // that already shows the optimistic status.
        nav.popBackStack()
    } finally {
        // Clears busy even if the coroutine is cancelled or sending throws.
        commandInFlightState.value = false
    }
}

private suspend fun unmarkDose(
    dose: WearDoseItem,
    client: WearPhoneClient,
    commandReplyTimeoutMillis: Long,
    nav: NavHostController,
    commandInFlight: MutableState<Boolean>,
    snapshot: MutableState<WearDoseSnapshot>,
    store: WearSnapshotStore
) {
    if (commandInFlight.value) return
    commandInFlight.value = true
    try {
        val now = System.currentTimeMillis()
        // Optimistically moves the dose back to due, whatever status it had before it was taken.
        val updated = snapshot.value.optimistic(
            dose,
            WearDoseStatus.due,
            {
                saveOptimistic(store, snapshot, it)
            },
            now
        )
        client.sendCommand(WearDoseCommand.unmark, dose.medicineId, dose.scheduledAtMillis, dose.recordId)
        // Uses the same wait as takeDoseCommand: a null result means no newer snapshot arrived
        // within the timeout, so a full sync is requested.
        if (withTimeoutOrNull(commandReplyTimeoutMillis) { awaitReplyApplied(store, updated.updatedAtMillis) } == null) {
            client.requestSync()
        }
        nav.popBackStack()
    } finally {
        commandInFlight.value = false
    }
}

private suspend fun snoozeDose(
    dose: WearDoseItem,
    client: WearPhoneClient,
    commandReplyTimeoutMillis: Long,
    nav: NavHostController,
    commandInFlight: MutableState<Boolean>,
    snapshot: MutableState<WearDoseSnapshot>,
    store: WearSnapshotStore
) {
    if (commandInFlight.value) return
    commandInFlight.value = true
    try {
        val now = System.currentTimeMillis()
        // Shows the dose as snoozed at once; a newer snapshot from the phone replaces this one
        // when it arrives.
        val updated = snapshot.value.optimistic(dose, WearDoseStatus.snoozed, {
            saveOptimistic(store, snapshot, it)
        }, now)
        client.sendCommand(WearDoseCommand.snooze, dose.medicineId, dose.scheduledAtMillis, dose.recordId)
        if (withTimeoutOrNull(commandReplyTimeoutMillis) { awaitReplyApplied(store, updated.updatedAtMillis) } == null) {
            client.requestSync()
        }
        nav.popBackStack()
    } finally {
        commandInFlight.value = false
    }
}

/**
 * Compares dot-separated versions numerically, segment by segment, padding the shorter list with
 * zeros, and returns a negative, zero or positive result like compareTo. Example: "2.1" against
 * "2.1.0" gives 0, and "2.9" against "2.10" compares 9 with 10, so the result is negative.
 */
private fun compareVersions(current: String, required: String): Int {
    fun parse(version: String): List<Int> {
        // Drops any segment that is not a plain integer, which shifts the later segments left.
        // Example: "1.beta.3" parses to [1, 3].
        return version.split('.')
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

/**
 * Matches "light" in any letter case; every other value gives the dark background.
 */
private fun wearBackgroundColor(snapshot: WearDoseSnapshot): Color =
    when (snapshot.colorAppearanceRaw.lowercase()) {
        "light" -> Color(0xFFF6F7FB)
        else -> Color(0xFF121724)
    }

/**
 * Names are matched exactly, case included, and an unknown name falls back to the same colour as
 * "sage".
 */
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

/**
 * Exhaustive over the enum like statusLabel, and reuses colours from the medicine palette: taken
 * matches sage, missed clay, due sky, snoozed amber and upcoming slate.
 */
private fun wearStatusBadgeColor(status: WearDoseStatus): Color =
    when (status) {
        WearDoseStatus.taken -> Color(0xFF2EB861)
        WearDoseStatus.missed -> Color(0xFFDB2E33)
        WearDoseStatus.due -> Color(0xFF1F85FA)
        WearDoseStatus.snoozed -> Color(0xFFFAB20D)
        WearDoseStatus.upcoming -> Color(0xFF61758F)
    }
