/*
 * Checks that JournalExporter builds one CSV row per dose record, sorted by scheduled time.
 * Timestamps are ISO-8601 in UTC, and the status text comes from the caller's lambda.
 */
package com.brarovo.pillbox.journal

import com.brarovo.pillbox.domain.DoseRecord
import com.brarovo.pillbox.domain.DoseRecordStatus
import com.brarovo.pillbox.domain.Medicine
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class JournalExporterTest {
    @Test fun csvHasOneSortedEscapedRowPerRecord() {
        val medicines = listOf(Medicine(id = 1, name = "Vitamin D, \"3\"", dosage = "1000 IU"))
        val records = listOf(
            DoseRecord(medicineId = 9, scheduledAtMillis = 86_400_000L, status = DoseRecordStatus.missed, recordedAtMillis = 86_460_000L),
            DoseRecord(medicineId = 1, scheduledAtMillis = 0L, status = DoseRecordStatus.taken, recordedAtMillis = 60_000L),
        )
        val rows = JournalExporter.rows(medicines, records) { it.name.uppercase() }
        // The comma forces quoting, and the inner quotes are doubled. Medicine 9 is not in the
        // list, so its name falls back to "#9" with an empty dosage. The last row has no trailing
        // newline.
        assertEquals(
            "scheduled_at,medicine,status,dosage,recorded_at\n" +
                "1970-01-01T00:00:00Z,\"Vitamin D, \"\"3\"\"\",TAKEN,1000 IU,1970-01-01T00:01:00Z\n" +
                "1970-01-02T00:00:00Z,#9,MISSED,,1970-01-02T00:01:00Z",
            JournalExporter.makeCsv(rows).toString(Charsets.UTF_8),
        )
    }
}
