// Stand-in for the Health Connect service behind androidx.health.connect:connect-client 1.1.0: Robolectric's SDK 35
// publishes no "healthconnect" service, and its platform medical-records API is an earlier draft than the one the
// client calls. This shadow of HealthConnectClient's getSdkStatus / getOrCreate answers with a client that serves
// the FHIR medical resources a run or test puts in (putMedication). Permissions are the app's own runtime
// permissions (grant with Robolectric's shadowOf(application).grantPermissions(...)). Tests call reset() afterwards,
// since Robolectric does not reset a custom shadow's state.
@file:OptIn(ExperimentalPersonalHealthRecordApi::class)

package com.brarovo.pillbox.stubs.health

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.ext.SdkExtensions
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.HealthConnectFeatures
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.aggregate.AggregationResult
import androidx.health.connect.client.aggregate.AggregationResultGroupedByDuration
import androidx.health.connect.client.aggregate.AggregationResultGroupedByPeriod
import androidx.health.connect.client.feature.ExperimentalPersonalHealthRecordApi
import androidx.health.connect.client.records.FhirResource
import androidx.health.connect.client.records.FhirVersion
import androidx.health.connect.client.records.MedicalResource
import androidx.health.connect.client.records.MedicalResourceId
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.request.AggregateGroupByDurationRequest
import androidx.health.connect.client.request.AggregateGroupByPeriodRequest
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.request.ChangesTokenRequest
import androidx.health.connect.client.request.ReadMedicalResourcesInitialRequest
import androidx.health.connect.client.request.ReadMedicalResourcesPageRequest
import androidx.health.connect.client.request.ReadMedicalResourcesRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.response.ChangesResponse
import androidx.health.connect.client.response.InsertRecordsResponse
import androidx.health.connect.client.response.ReadMedicalResourcesResponse
import androidx.health.connect.client.response.ReadRecordResponse
import androidx.health.connect.client.response.ReadRecordsResponse
import androidx.health.connect.client.time.TimeRangeFilter
import kotlin.reflect.KClass
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import org.robolectric.util.reflector.Static

@Implements(className = "androidx.health.connect.client.HealthConnectClient\$Companion")
class ShadowHealthConnectClient {
    /**
     * Ignores both arguments and answers only from installed, so it never gives
     * SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED; the library checks the device's SDK level and the
     * provider package.
     */
    @Implementation
    fun getSdkStatus(context: Context, providerPackageName: String): Int =
        if (installed) HealthConnectClient.SDK_AVAILABLE else HealthConnectClient.SDK_UNAVAILABLE

    @Implementation
    fun getOrCreate(context: Context, providerPackageName: String): HealthConnectClient {
        if (!installed) throw UnsupportedOperationException("SDK version too low or running in a profile")
        return StandInClient(context.applicationContext)
    }

    companion object {
        private const val DATA_SOURCE_ID = "stand-in-source"

        /** Whether the device has Health Connect. */
        @JvmStatic var installed = true

        /** The stored medical resources, in insertion order. */
        @JvmStatic val resources = mutableListOf<MedicalResource>()

        /** Stores a FHIR resource (e.g. FhirResource.FHIR_RESOURCE_TYPE_MEDICATION) under the medications type. */
        @JvmStatic
        fun putMedication(fhirType: Int, fhirId: String, json: String) {
            resources += MedicalResource(
                MedicalResource.MEDICAL_RESOURCE_TYPE_MEDICATIONS,
                MedicalResourceId(DATA_SOURCE_ID, fhirType, fhirId),
                DATA_SOURCE_ID,
                FhirVersion(4, 0, 1),
                FhirResource(fhirType, fhirId, json),
            )
        }

        @JvmStatic
        fun reset() {
            installed = true
            resources.clear()
        }
    }

    private class StandInClient(private val context: Context) : HealthConnectClient, PermissionController {
        override val permissionController: PermissionController get() = this

        override val features: HealthConnectFeatures = object : HealthConnectFeatures {
            // Every feature reads as available here, whatever its number; the library's client
            // reports a feature unavailable when the installed provider lacks it.
            override fun getFeatureStatus(feature: Int): Int = HealthConnectFeatures.FEATURE_STATUS_AVAILABLE
        }

        /** The app's declared health permissions that are granted. */
        override suspend fun getGrantedPermissions(): Set<String> =
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
                .requestedPermissions.orEmpty()
                .filter { it.startsWith("android.permission.health.") }
                .filter { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
                .toSet()

        /** Pages through the stored resources of the requested type; the page token is "type:offset". */
        override suspend fun readMedicalResources(request: ReadMedicalResourcesRequest): ReadMedicalResourcesResponse {
            // Here the medications read permission is required for every resource type and alone
            // suffices; the real service checks the read permission of the requested type.
            if (READ_MEDICATIONS !in getGrantedPermissions()) throw SecurityException("Caller doesn't hold $READ_MEDICATIONS")
            val (type, from) = when (request) {
                is ReadMedicalResourcesInitialRequest -> request.medicalResourceType to 0
                is ReadMedicalResourcesPageRequest -> request.pageToken.split(':').let { it[0].toInt() to it[1].toInt() }
                else -> throw IllegalArgumentException("Unknown request $request")
            }
            // Only the type is matched: an initial request's data source ids are never applied,
            // while the real service limits a read to the given sources when that set is not
            // empty.
            val matching = resources.filter { it.type == type }
            val page = matching.drop(from).take(request.pageSize)
            val next = from + page.size
            return ReadMedicalResourcesResponse(page, if (next < matching.size) "$type:$next" else null, matching.size - next)
        }

        /**
         * These throw UnsupportedOperationException here for every input, where the library's
         * client performs each operation through the provider.
         */
        override suspend fun revokeAllPermissions(): Unit = unsupported()
        override suspend fun insertRecords(records: List<Record>): InsertRecordsResponse = unsupported()
        override suspend fun updateRecords(records: List<Record>): Unit = unsupported()
        override suspend fun deleteRecords(
            recordType: KClass<out Record>,
            recordIdsList: List<String>,
            clientRecordIdsList: List<String>,
        ): Unit = unsupported()
        override suspend fun deleteRecords(recordType: KClass<out Record>, timeRangeFilter: TimeRangeFilter): Unit = unsupported()
        override suspend fun <T : Record> readRecord(recordType: KClass<T>, recordId: String): ReadRecordResponse<T> = unsupported()
        override suspend fun <T : Record> readRecords(request: ReadRecordsRequest<T>): ReadRecordsResponse<T> = unsupported()
        override suspend fun aggregate(request: AggregateRequest): AggregationResult = unsupported()
        override suspend fun aggregateGroupByDuration(request: AggregateGroupByDurationRequest): List<AggregationResultGroupedByDuration> = unsupported()
        override suspend fun aggregateGroupByPeriod(request: AggregateGroupByPeriodRequest): List<AggregationResultGroupedByPeriod> = unsupported()
        override suspend fun getChangesToken(request: ChangesTokenRequest): String = unsupported()
        override suspend fun getChanges(changesToken: String): ChangesResponse = unsupported()

        private fun unsupported(): Nothing = throw UnsupportedOperationException("Not served by the Health Connect stand-in")

        companion object {
            const val READ_MEDICATIONS = "android.permission.health.READ_MEDICAL_DATA_MEDICATIONS"
        }
    }
}

// connect-client's medical-record classes each build, in their constructors, a twin of the platform's final
// medical-records object (Android 16 API, Health Connect module at SDK extension 16 on U+). Robolectric's SDK 35 has
// only a draft of that API: the stand-in reports extension 16 while installed, adds the two platform classes the
// draft lacks (stubs/robolectric/android/health/connect/datatypes), and where the draft differs the constructors
// below keep the values alone; nothing reads a twin once the client is the stand-in's.
private fun keep(real: Any, vararg values: Pair<String, Any?>) =
    values.forEach { (field, value) -> ReflectionHelpers.setField(real, field, value) }

@Implements(MedicalResource::class)
class ShadowMedicalResource {
    @RealObject private lateinit var real: MedicalResource

    @Implementation
    fun __constructor__(type: Int, id: MedicalResourceId, dataSourceId: String, fhirVersion: FhirVersion, fhirResource: FhirResource) =
        keep(real, "type" to type, "id" to id, "dataSourceId" to dataSourceId, "fhirVersion" to fhirVersion, "fhirResource" to fhirResource)
}

@Implements(MedicalResourceId::class)
class ShadowMedicalResourceId {
    @RealObject private lateinit var real: MedicalResourceId

    @Implementation
    fun __constructor__(dataSourceId: String, fhirResourceType: Int, fhirResourceId: String) =
        keep(real, "dataSourceId" to dataSourceId, "fhirResourceType" to fhirResourceType, "fhirResourceId" to fhirResourceId)
}

@Implements(ReadMedicalResourcesInitialRequest::class)
class ShadowReadMedicalResourcesInitialRequest {
    @RealObject private lateinit var real: ReadMedicalResourcesInitialRequest

    @Implementation
    fun __constructor__(medicalResourceType: Int, medicalDataSourceIds: Set<String>, pageSize: Int) =
        keep(real, "medicalResourceType" to medicalResourceType, "medicalDataSourceIds" to medicalDataSourceIds)
}

@Implements(ReadMedicalResourcesPageRequest::class)
class ShadowReadMedicalResourcesPageRequest {
    @RealObject private lateinit var real: ReadMedicalResourcesPageRequest

    @Implementation
    fun __constructor__(pageToken: String, pageSize: Int) = keep(real, "pageToken" to pageToken)
}

@Implements(SdkExtensions::class, minSdk = Build.VERSION_CODES.R)
class ShadowSdkExtensions {
    companion object {
        @JvmStatic
        @Implementation
        fun getExtensionVersion(sdk: Int): Int {
            val version = reflector(Real::class.java).getExtensionVersion(sdk)
            // Only UPSIDE_DOWN_CAKE is raised, to a floor of 16 while installed is true; other
            // SDKs give the unshadowed value, unlike the real call, which reports the device's
            // extension level.
            return if (ShadowHealthConnectClient.installed && sdk == Build.VERSION_CODES.UPSIDE_DOWN_CAKE) maxOf(version, 16) else version
        }
    }

    @ForType(SdkExtensions::class)
    interface Real {
        @Static
        @Direct
        fun getExtensionVersion(sdk: Int): Int
    }
}
