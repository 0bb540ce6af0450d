/*
 * Builds the app's top-level Compose navigation: a splash screen is shown first, and only after
 * its animation finishes does a NavHost start at the route resolved by LaunchViewModel. A
 * notification tap arrives as a PendingDoseLaunch and becomes a push onto a dose or dose-slot
 * screen, but only when the start route is "main". After that push the caller is told to clear it.
 * Every screen gets plain callbacks that either push a route or pop the back stack, so only this
 * function holds the NavController.
 */
package com.brarovo.pillbox.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.brarovo.pillbox.ui.splash.DeprecatedScreen
import com.brarovo.pillbox.ui.splash.SplashScreen
import com.brarovo.pillbox.ui.onboarding.OnboardingScreen
import com.brarovo.pillbox.ui.main.MainScaffold
import com.brarovo.pillbox.ui.medicines.AddMedicineScreen
import com.brarovo.pillbox.ui.dose.DoseScreen
import com.brarovo.pillbox.ui.dose.DoseSlotScreen
import com.brarovo.pillbox.ui.settings.ProfilesScreen
import com.brarovo.pillbox.ui.settings.ThemeSettingsScreen
import com.brarovo.pillbox.ui.settings.TextSizeSettingsScreen

/**
 * Top-level navigation host.
 *
 * @param pendingDoseLaunch Notification tap → optional [PendingDoseLaunch].
 * @param onConsumedPendingDoseLaunch Called after post-[androidx.navigation.compose.NavHost] navigation
 * has been queued so the caller can clear the pending state.
 * @param onRequestNotificationPermission Called once onboarding has been completed.
 */
@Composable
fun PillboxNavHost(
    pendingDoseLaunch: PendingDoseLaunch? = null,
    onConsumedPendingDoseLaunch: () -> Unit = {},
    onRequestNotificationPermission: () -> Unit = {},
    launchViewModel: LaunchViewModel = hiltViewModel(),
) {
    val navController = rememberNavController()
    // Held only in this composition; the splash callback flips it to false and nothing here sets
    // it back.
    var showSplash by remember { mutableStateOf(true) }

    val startDestination = launchViewModel.startRoute

    if (showSplash) {
        // The splash is told whether the start route is known yet, so it can wait before reporting
        // completion.
        SplashScreen(readyToNavigate = startDestination != null, onAnimationComplete = { showSplash = false })
        // Returning early keeps the NavHost and the launch effect out of composition while the
        // splash is visible.
        return
    }

    // Past the splash but with no resolved route, nothing is drawn.
    if (startDestination == null) return

    // Post-navigation from notification tap — only when the user is already in the main shell.
    // Onboarding gate: if startDestination is "onboarding", skip.
    LaunchedEffect(pendingDoseLaunch, startDestination, showSplash) {
        if (showSplash) return@LaunchedEffect
        val launch = pendingDoseLaunch ?: return@LaunchedEffect
        // With "onboarding" or "deprecated" as the start route, the effect exits without calling
        // the consume callback, so the launch stays pending.
        if (startDestination != "main") return@LaunchedEffect
        // A launch with medicineId 7 and scheduledAtMillis 5000 goes to the single-dose route.
        // With no medicine id it goes to the slot route for time 5000.
        val route = if (launch.medicineId != null) {
            Routes.dose(launch.medicineId, launch.scheduledAtMillis)
        } else {
            Routes.doseSlot(launch.scheduledAtMillis)
        }
        navController.navigate(route) { launchSingleTop = true }
        // Called only after navigate is queued. Once the caller clears pendingDoseLaunch, the
        // changed key reruns the effect, which then stops at the null check.
        onConsumedPendingDoseLaunch()
    }

    NavHost(navController = navController, startDestination = startDestination) {

        composable("onboarding") {
            OnboardingScreen(
                onComplete = { result ->
                    launchViewModel.completeOnboarding(result) {
                        // The permission request runs only when completeOnboarding invokes its
                        // completion block.
                        onRequestNotificationPermission()
                        navController.navigate("main") {
                            // Removes onboarding from the back stack so Back from main cannot
                            // return to it; a replay from main returns to that main instead of a
                            // second one.
                            popUpTo("onboarding") { inclusive = true }
                            launchSingleTop = true
                        }
                    }
                },
            )
        }

        composable("deprecated") {
            // Shows deprecation details taken from the same view model that chose this start
            // route.
            DeprecatedScreen(launchViewModel.deprecation)
        }

        composable("main") {
            MainScaffold(
                onAddMedicine = { navController.navigate("add_medicine") },
                onEditMedicine = { id -> navController.navigate(Routes.editMedicine(id)) },
                onOpenDose = { id, slot -> navController.navigate(Routes.dose(id, slot)) },
                onOpenDoseSlot = { slot -> navController.navigate(Routes.doseSlot(slot)) },
                onOpenProfiles = { navController.navigate("profiles") },
                onOpenTheme = { navController.navigate("theme_settings") },
                onOpenTextSize = { navController.navigate("text_size_settings") },
                onReplayOnboarding = { navController.navigate("onboarding") },
            )
        }

        composable("add_medicine") {
            // A null id opens the screen for a new medicine. Both Back and a successful save
            // simply pop back to main.
            AddMedicineScreen(
                medicineId = null,
                onBack = { navController.popBackStack() },
                onSaved = { navController.popBackStack() },
            )
        }

        // IntType makes a path such as "edit_medicine/12" deliver 12 as an Int. If arguments are
        // absent, the screen receives null.
        composable(
            route = "edit_medicine/{medicineId}",
            arguments = listOf(
                navArgument("medicineId") { type = NavType.IntType },
            ),
        ) { entry ->
            AddMedicineScreen(
                medicineId = entry.arguments?.getInt("medicineId"),
                onBack = { navController.popBackStack() },
                onSaved = { navController.popBackStack() },
            )
        }

        // Both segments are typed, so "dose/7/5000" yields 7 and 5000L. The !! relies on a matched
        // route always carrying its declared arguments.
        composable(
            route = "dose/{medicineId}/{scheduledAt}",
            arguments = listOf(
                navArgument("medicineId") { type = NavType.IntType },
                navArgument("scheduledAt") { type = NavType.LongType },
            ),
        ) { entry ->
            DoseScreen(
                medicineId = entry.arguments!!.getInt("medicineId"),
                scheduledAt = entry.arguments!!.getLong("scheduledAt"),
                onBack = { navController.popBackStack() },
            )
        }

        // Used when a dose is identified only by its scheduled time, with no medicine id.
        composable(
            route = "dose_slot/{scheduledAt}",
            arguments = listOf(
                navArgument("scheduledAt") { type = NavType.LongType },
            ),
        ) { entry ->
            DoseSlotScreen(
                scheduledAt = entry.arguments!!.getLong("scheduledAt"),
                onBack = { navController.popBackStack() },
            )
        }

        // The profile and display settings screens below have no outgoing routes; each only pops
        // back to where it was opened.
        composable("profiles") {
            ProfilesScreen(onBack = { navController.popBackStack() })
        }

        composable("theme_settings") {
            ThemeSettingsScreen(onBack = { navController.popBackStack() })
        }

        composable("text_size_settings") {
            TextSizeSettingsScreen(onBack = { navController.popBackStack() })
        }
    }
}
