/*
 * Turns dose records into a journal export as CSV or PDF bytes. filterRecords narrows records by
 * local day and by medicine. rows joins each kept record to its medicine and orders the rows by
 * scheduled time. makeCsv or makePdf then render those rows. Format pairs each output with its
 * file extension and MIME type. The object holds no fields, so every call works only on its own
 * arguments.
 */
package com.brarovo.pillbox.journal

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import com.brarovo.pillbox.domain.DoseRecord
import com.brarovo.pillbox.domain.DoseRecordStatus
import com.brarovo.pillbox.domain.DoseSchedule
import com.brarovo.pillbox.domain.Medicine
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object JournalExporter {
    enum class Format(val fileExtension: String, val mimeType: String) {
        csv("csv", "text/csv"),
        pdf("pdf", "application/pdf"),
    }

    data class Row(
        val scheduledAtMillis: Long,
        val medicineName: String,
        val status: String,
        val dosage: String,
        val recordedAtMillis: Long?,
    )

    fun rows(
        medicines: List<Medicine>,
        records: List<DoseRecord>,
        statusLabel: (DoseRecordStatus) -> String,
    ): List<Row> {
        /**
         * Medicines are indexed by id once, so each record needs a single map lookup; if two
         * medicines share an id, associateBy keeps the last one.
         */
        val byId = medicines.associateBy { it.id }
        return records.sortedBy { it.scheduledAtMillis }.map { record ->
            val medicine = byId[record.medicineId]
            Row(
                scheduledAtMillis = record.scheduledAtMillis,
                medicineName = medicine?.name ?: "#${record.medicineId}",
                status = statusLabel(record.status),
                dosage = medicine?.dosage.orEmpty(),
                recordedAtMillis = record.recordedAtMillis,
            )
        }
    }

    /**
     * Keeps the records on the selected days (the local start of each selected day) and, if
     * [medicineIds] is not empty, of those medicines.
     */
    fun filterRecords(
        records: List<DoseRecord>,
        selectedDayStarts: Set<Long>,
        medicineIds: Set<Int>,
        calendar: Calendar = Calendar.getInstance(),
    ): List<DoseRecord> {
        // Selected values are also reduced to their day start with the same calendar, so any
        // instant inside a day selects that whole day, e.g. 15:00 matches records at 08:00 the
        // same day.
        val dayStarts = selectedDayStarts.map { DoseSchedule.startOfDay(it, calendar) }.toSet()
        return records.filter { record ->
            val dayStart = DoseSchedule.startOfDay(record.scheduledAtMillis, calendar)
            // An empty medicineIds set means no medicine filter rather than no medicines.
            dayStart in dayStarts &&
                (medicineIds.isEmpty() || record.medicineId in medicineIds)
        }
    }

    fun makeCsv(rows: List<Row>): ByteArray {
        // Times are written in UTC with a literal Z suffix, so the CSV text does not depend on the
        // device's time zone.
        val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        val lines = buildList {
            add("scheduled_at,medicine,status,dosage,recorded_at")
            rows.forEach { row ->
                val recordedAt = row.recordedAtMillis?.let { isoFormat.format(Date(it)) }.orEmpty()
                add(
                    listOf(
                        isoFormat.format(Date(row.scheduledAtMillis)),
                        escapeCsv(row.medicineName),
                        row.status,
                        escapeCsv(row.dosage),
                        recordedAt,
                    ).joinToString(","),
                )
            }
        }
        // Lines are joined with \n and no trailing newline.
        return lines.joinToString("\n").toByteArray(Charsets.UTF_8)
    }

    @Throws(IOException::class)
    fun makePdf(
        rows: List<Row>,
        title: String,
        emptyMessage: String,
        locale: Locale = Locale.getDefault(),
    ): ByteArray {
        // PDF times use the locale's medium date and short time, formatted in the default time
        // zone.
        val dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale)
        val document = PdfDocument()

        val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 18f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }

        val headerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 11f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        }

        val metaPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(89, 89, 89)
            textSize = 10f
        }

        val bodyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 12f
        }

        // Units are PostScript points, so this is a US Letter page with a half-inch margin.
        val pageWidth = 612
        val pageHeight = 792
        val margin = 36f
        val lineHeight = 16f

        var pageNumber = 1
        var page = document.startPage(PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create())
        var canvas = page.canvas
        // y is the baseline of the next text line; starting it one title height below the margin
        // keeps the title inside the margin.
        var y = margin + titlePaint.textSize

        fun drawTitle() {
            canvas.drawText(title, margin, y, titlePaint)
            y += 28f
        }

        // PdfDocument allows only one open page, so the current page is finished before the next
        // starts, and each new page repeats the title.
        fun startPage() {
            document.finishPage(page)
            pageNumber++
            page = document.startPage(PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create())
            canvas = page.canvas
            y = margin + titlePaint.textSize
            drawTitle()
        }

        drawTitle()

        if (rows.isEmpty()) {
            canvas.drawText(emptyMessage, margin, y + bodyPaint.textSize, bodyPaint)
        } else {
            rows.forEach { row ->
                if (y > pageHeight - margin - lineHeight * 2.5f) {
                    startPage()
                }
                val header = "${dateFormat.format(Date(row.scheduledAtMillis))}  ·  ${row.medicineName}  ·  ${row.status}"
                canvas.drawText(header, margin, y, headerPaint)
                y += lineHeight
                if (row.dosage.isNotBlank()) {
                    canvas.drawText(row.dosage.trim(), margin, y, metaPaint)
                    y += 14f
                }
                // Each entry therefore advances 22 points, or 36 when it has a dosage line.
                y += 6f
            }
        }

        // A page is always open at this point and must be finished before writeTo.
        document.finishPage(page)
        val out = ByteArrayOutputStream()
        document.writeTo(out)
        document.close()
        return out.toByteArray()
    }

    fun escapeCsv(value: String): String {
        // Such values are wrapped in quotes with inner quotes doubled, e.g. a"b becomes "a""b".
        if (value.contains(',') || value.contains('"') || value.contains('\n')) {
            return "\"" + value.replace("\"", "\"\"") + "\""
        }
        return value
    }
}
