/*
 * Runs the import in a launched activity, with Health Connect replaced by a shadow client seeded
 * with FHIR MedicationStatement records. Each import is started on the view model and awaited
 * through its alert. The alert's arguments give created, updated and skipped medicines and
 * imported doses. The tests then check the repository's medicines and dose records, and the alerts
 * shown when Health Connect is missing or its permission is not granted.
 */
package com.brarovo.pillbox.health

import android.app.Application
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.health.connect.client.feature.ExperimentalPersonalHealthRecordApi
import androidx.health.connect.client.records.FhirResource
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.brarovo.pillbox.MainActivity
import com.brarovo.pillbox.R
import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import com.brarovo.pillbox.domain.DoseRecordStatus
import com.brarovo.pillbox.host.AppStart
import com.brarovo.pillbox.stubs.health.ShadowHealthConnectClient
import com.brarovo.pillbox.ui.settings.SettingsViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Settings screen's Health Connect section, through its SettingsViewModel in MainActivity. */
@OptIn(ExperimentalPersonalHealthRecordApi::class)
@RunWith(RobolectricTestRunner::class)
class HealthConnectImportTest {
    /**
     * As the outer rule around the compose rule, this marks onboarding done before the activity
     * starts and resets the shadow client's shared state after it.
     */
    private val onboarded = object : ExternalResource() {
        override fun before() = runBlocking {
            AppPreferencesStore(ApplicationProvider.getApplicationContext()).setDidCompleteOnboarding(true)
        }

        override fun after() = ShadowHealthConnectClient.reset()
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(onboarded).around(compose)

    /**
     * Looked up on each access; the provider returns the same activity-scoped instance while the
     * activity lives.
     */
    private val model get() = ViewModelProvider(compose.activity)[SettingsViewModel::class.java]

    private fun putStatement(id: String, medicationId: String, name: String, status: String, at: String) =
        ShadowHealthConnectClient.putMedication(
            FhirResource.FHIR_RESOURCE_TYPE_MEDICATION_STATEMENT, id,
            """{"resourceType":"MedicationStatement","id":"$id","status":"$status","effectiveDateTime":"$at",
            "medication":{"reference":{"reference":"Medication/$medicationId"},"concept":{"text":"$name"}}}""",
        )

    private fun importCounts(model: SettingsViewModel): List<Int> {
        // Clears the previous alert first, so the wait below ends on this run's success rather
        // than an earlier one.
        model.clearHealthAlert()
        model.runHealthImport()
        AppStart.awaitState(compose) { model.healthAlert.value == R.string.settings_health_import_success }
        return model.healthAlertArgs.value!!.toList()
    }

    @Test fun importOfTwoMedicationsCreatesThenUpdatesAndShowsTheFourCounts() {
        putStatement("s1", "m1", "Paracetamol 500 mg tablet", "completed", "2025-03-01T08:30:00.250Z")
        putStatement("s2", "m2", "Amoxicillin 250 mg capsule", "not-taken", "2025-03-01T20:00:00Z")
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(model.healthReadPermissions.first())
        val model = model

        // created, updated, skipped, doses
        assertEquals(listOf(2, 0, 0, 2), importCounts(model))
        // The second run sees the same two statements, so both medicines count as updated and no
        // new doses are added.
        assertEquals(listOf(0, 2, 0, 0), importCounts(model))

        val repository = compose.activity.repository
        val medicines = runBlocking { repository.fetchAllMedicines() }.associateBy { it.healthKitConceptIdentifier }
        // The whole concept text becomes the name, and its 500 mg tablet part becomes the dosage.
        assertEquals("Paracetamol 500 mg tablet" to "500 mg tablet", medicines.getValue("Medication/m1").let { it.name to it.dosage })
        assertEquals(2, medicines.size)
        val records = runBlocking { repository.fetchAllDoseRecords() }.sortedBy { it.scheduledAtMillis }
        // A completed statement becomes taken, and a not-taken statement becomes missed.
        assertEquals(listOf(DoseRecordStatus.taken, DoseRecordStatus.missed), records.map { it.status })
        assertEquals(medicines.getValue("Medication/m1").id, records.first().medicineId)
        // The 08:30:00.250 statement time lands on a whole second, since its .250 fraction is
        // dropped from the stored millis.
        assertEquals(1_740_817_800_000L, records.first().scheduledAtMillis)
    }

    @Test fun importNeedsHealthConnectAndItsPermission() {
        val model = model
        ShadowHealthConnectClient.installed = false
        model.runHealthImport()
        AppStart.awaitState(compose) { model.healthAlert.value == R.string.settings_health_unavailable }

        ShadowHealthConnectClient.installed = true
        var asked = false
        // With Health Connect installed but the read permission missing, the call asks for it
        // through the callback instead of importing.
        model.startHealthImportOrRequestPermission { asked = true }
        AppStart.awaitState(compose) { asked }
        model.runHealthImport()
        // Running the import anyway with the permission still missing ends in the auth-failed
        // alert.
        AppStart.awaitState(compose) { model.healthAlert.value == R.string.settings_health_auth_failed }
    }
}
