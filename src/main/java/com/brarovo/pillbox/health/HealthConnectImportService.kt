/*
 * Reads medication-type medical resources from Health Connect and turns them into medicines and
 * dose records for one profile. An import first checks SDK availability, the personal health
 * record feature and the read permission, then pages through every medication resource into one
 * in-memory list. A first pass maps each resource's FHIR JSON to a medicine and creates or updates
 * it by concept identifier. A second pass over the same list adds dose records only for concepts
 * saved in the first pass. Reminders are rescheduled once, after both passes.
 */
package com.brarovo.pillbox.health

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.HealthConnectFeatures
import androidx.health.connect.client.feature.ExperimentalPersonalHealthRecordApi
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.FhirResource
import androidx.health.connect.client.records.MedicalResource
import androidx.health.connect.client.request.ReadMedicalResourcesInitialRequest
import androidx.health.connect.client.request.ReadMedicalResourcesPageRequest
import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import com.brarovo.pillbox.data.repo.PillboxRepository
import com.brarovo.pillbox.domain.DoseRecord
import com.brarovo.pillbox.domain.DoseRecordStatus
import com.brarovo.pillbox.domain.Medicine
import com.brarovo.pillbox.reminders.ReminderScheduler
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

/**
 * Imports medicines and dose records from Health Connect medical resources.
 */
@OptIn(ExperimentalPersonalHealthRecordApi::class)
@Singleton
class HealthConnectImportService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: PillboxRepository,
    private val prefs: AppPreferencesStore,
    private val reminderScheduler: ReminderScheduler,
) {

    /**
     * hasReadPermission requires every entry of this set to be granted, through containsAll.
     */
    val readPermissions: Set<String> = setOf(HealthPermission.PERMISSION_READ_MEDICAL_DATA_MEDICATIONS)

    fun isSdkAvailable(): Boolean =
        HealthConnectClient.getSdkStatus(context) == HealthConnectClient.SDK_AVAILABLE

    /**
     * Returns false rather than throwing when the SDK is missing or the client or feature lookup
     * fails.
     */
    fun isAvailable(): Boolean {
        if (!isSdkAvailable()) return false
        return try {
            // Feature 6 must report status 2 (available) for medical resources to be readable.
            HealthConnectClient.getOrCreate(context)
                .features
                .getFeatureStatus(HealthConnectFeatures.FEATURE_PERSONAL_HEALTH_RECORD) == HealthConnectFeatures.FEATURE_STATUS_AVAILABLE
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Any failure while querying granted permissions counts as not granted.
     */
    suspend fun hasReadPermission(): Boolean {
        if (!isSdkAvailable()) return false
        return try {
            val controller = HealthConnectClient.getOrCreate(context).permissionController
            controller.getGrantedPermissions().containsAll(readPermissions)
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Availability is checked before permission, so a device without the feature reports
     * Unavailable rather than AuthorizationFailed.
     */
    suspend fun importMedicationsAndDoses(profileId: Int = -1): HealthConnectImportResult =
        withContext(Dispatchers.IO) {
            if (!isAvailable()) {
                throw HealthConnectImportException.Unavailable()
            }
            if (!hasReadPermission()) {
                throw HealthConnectImportException.AuthorizationFailed()
            }

            // Only positive ids are used as given. For example, the default -1 or 0 falls back to
            // the stored active profile, while 5 imports into profile 5.
            val resolvedProfileId = if (profileId > 0) profileId else prefs.activeProfileId.first()
            val client = HealthConnectClient.getOrCreate(context)
            val resources = try {
                readAllMedicationResources(client)
            } catch (e: SecurityException) {
                throw HealthConnectImportException.AuthorizationFailed()
            } catch (e: Exception) {
                throw HealthConnectImportException.ImportFailed(e)
            }

            // Medicines without a concept identifier are left out of the lookup and are never
            // matched or updated. If two medicines share a concept, toMap keeps the later one.
            val existing = repository.fetchMedicines(resolvedProfileId)
            val medicinesByConcept = existing
                .mapNotNull { medicine -> medicine.healthKitConceptIdentifier?.let { it to medicine } }
                .toMap()
                .toMutableMap()
            // Ids of the medicines saved during this import, keyed by concept.
            val importedIdsByConcept = LinkedHashMap<String, Int>()

            var created = 0
            var updated = 0
            // A resource is skipped if it has no readable JSON, maps to no medicine, or has no
            // concept. Two resources with the same concept on an empty profile give created 1 and
            // updated 1, because the second merges onto the first one saved.
            for (resource in resources) {
                val json = fhirJson(resource) ?: continue
                val medicine = medicineFromResource(json, fhirType(resource), resolvedProfileId) ?: continue
                val concept = medicine.healthKitConceptIdentifier ?: continue
                val current = medicinesByConcept[concept]
                if (current != null) {
                    // copy keeps every field not listed here, such as the id, from the stored
                    // medicine. As a result, the save updates that medicine instead of adding a
                    // new one.
                    val merged = current.copy(
                        name = medicine.name,
                        dosage = medicine.dosage,
                        form = medicine.form,
                        isEnabled = medicine.isEnabled,
                        healthKitConceptIdentifier = concept,
                    )
                    val saved = repository.saveMedicine(merged)
                    // Storing the saved result lets a later resource with the same concept merge
                    // onto it.
                    medicinesByConcept[concept] = saved
                    importedIdsByConcept[concept] = saved.id
                    updated++
                } else {
                    val saved = repository.saveMedicine(medicine)
                    medicinesByConcept[concept] = saved
                    importedIdsByConcept[concept] = saved.id
                    created++
                }
            }

            var doses = 0
            for (resource in resources) {
                val json = fhirJson(resource) ?: continue
                val dose = HealthConnectMapper.doseFromStatementJson(json) ?: continue
                // Doses whose concept was not saved in this import are dropped, even when an older
                // medicine with that concept exists.
                val medicineId = importedIdsByConcept[dose.conceptKey] ?: continue
                // An existing record for the same medicine and scheduled time is kept untouched.
                // This means re-running the import adds no duplicates, and doses counts only new
                // records.
                if (repository.doseRecord(medicineId, dose.scheduledAtMillis) != null) continue
                repository.saveDoseRecord(
                    DoseRecord(
                        medicineId = medicineId,
                        scheduledAtMillis = dose.scheduledAtMillis,
                        status = dose.status,
                        recordedAtMillis = dose.recordedAtMillis,
                        snoozeUntilMillis = if (dose.status == DoseRecordStatus.snoozed) dose.recordedAtMillis else null,
                    ),
                )
                doses++
            }

            // Runs after all saves, so schedules reflect the imported medicines.
            reminderScheduler.rescheduleAll()
            HealthConnectImportResult(
                medicinesCreated = created,
                medicinesUpdated = updated,
                medicinesSkippedLimit = 0,
                dosesImported = doses,
            )
        }

    // Type 6 is parsed only as a medication; types 7 and 8 prefer the statement form, others the medication form.
    private fun medicineFromResource(json: String, type: Int, profileId: Int): Medicine? =
        when (type) {
            // If both parsers return null in the fallback branches, the result is null and the
            // caller skips the resource.
            FhirResource.FHIR_RESOURCE_TYPE_MEDICATION -> HealthConnectMapper.medicineFromMedicationJson(json, profileId)
            FhirResource.FHIR_RESOURCE_TYPE_MEDICATION_REQUEST, FhirResource.FHIR_RESOURCE_TYPE_MEDICATION_STATEMENT -> HealthConnectMapper.medicineFromStatementJson(json, profileId)
                ?: HealthConnectMapper.medicineFromMedicationJson(json, profileId)
            else -> HealthConnectMapper.medicineFromMedicationJson(json, profileId)
                ?: HealthConnectMapper.medicineFromStatementJson(json, profileId)
        }

    /**
     * Requests pages of up to 1000 resources and keeps following the page token until it is null
     * or blank. All pages are held in one list. Exceptions from either request propagate to the
     * caller, which maps them to import errors.
     */
    private suspend fun readAllMedicationResources(client: HealthConnectClient): List<MedicalResource> {
        val results = mutableListOf<MedicalResource>()
        var response = client.readMedicalResources(
            ReadMedicalResourcesInitialRequest(
                MedicalResource.MEDICAL_RESOURCE_TYPE_MEDICATIONS,
                emptySet(),
                1000,
            ),
        )
        while (true) {
            results.addAll(response.medicalResources)
            val pageToken = response.nextPageToken
            if (pageToken.isNullOrBlank()) break
            response = client.readMedicalResources(
                ReadMedicalResourcesPageRequest(
                    pageToken,
                    1000,
                ),
            )
        }
        return results
    }

    /**
     * Any failure reading the data, or blank data, yields null, so the resource is skipped in both
     * passes.
     */
    private fun fhirJson(resource: MedicalResource): String? =
        runCatching { resource.fhirResource.data }
            .getOrNull()
            ?.takeIf { it.isNotBlank() }

    /**
     * A failed type lookup gives -1. That value falls into the else branch of
     * medicineFromResource, which tries the medication parser and then the statement parser.
     */
    private fun fhirType(resource: MedicalResource): Int =
        runCatching { resource.fhirResource.type }
            .getOrDefault(-1)
}
