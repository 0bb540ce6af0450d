/*
 * Drives MainActivity's Compose screens through an empty compose rule with a manual clock, and
 * checks each UI action against the repository and system services. AppStart launches the app and
 * steps its clock. settle alternates clock steps, main-looper idling and short sleeps so view
 * models and database threads catch up, and every tap ends with a settle. Fixtures are written
 * through repo before start(), mostly a medicine from dueNow that is due at the current minute, so
 * its dose shows as due. Labels come from resources via s(), so assertions follow the current
 * locale.
 */
package com.brarovo.pillbox.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.brarovo.pillbox.R
import com.brarovo.pillbox.data.repo.PillboxRepository
import com.brarovo.pillbox.domain.CareProfile
import com.brarovo.pillbox.domain.DoseRecord
import com.brarovo.pillbox.domain.DoseRecordStatus
import com.brarovo.pillbox.domain.DoseSchedule
import com.brarovo.pillbox.domain.Medicine
import com.brarovo.pillbox.host.AppStart
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** Today, Medicines, Add medicine, Dose and Journal screens, driven through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app get() = AppStart.app
    private val repo get() = AppStart.repository
    private fun s(id: Int, vararg args: Any) = app.getString(id, *args)

    @Before fun freshInstall() = AppStart.freshInstall()

    /** A medicine due at the current minute of the app's clock, and that dose's time. */
    private fun dueNow(name: String, stock: Int?): Pair<Medicine, Long> = runBlocking {
        val now = System.currentTimeMillis()
        val cal = Calendar.getInstance().apply { timeInMillis = now }
        // Minute of day, e.g. 14:05 gives 14*60+5 = 845. This is the medicine's only intake time,
        // so today has exactly one scheduled date.
        val minute = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)
        val medicine = repo.saveMedicine(Medicine(name = name, intakeTimesMinutes = listOf(minute), quantityInStock = stock))
        // single() requires exactly one dose today. That dose time is what the tests compare
        // records against.
        medicine to DoseSchedule.scheduledDates(medicine, DoseSchedule.startOfDay(now)).single()
    }

    private fun start() {
        // Onboarding is marked done before launch, so the app does not open on the welcome flow.
        runBlocking { AppStart.prefs.setDidCompleteOnboarding(true) }
        AppStart.launch(compose)
        settle()
    }

    /** Lets the screen, the view models' delays and the database (on its own threads) settle, at least 1.6 s. */
    private fun settle(until: (List<String>) -> Boolean = { true }) {
        var n = 0
        // n is incremented before the check, so passes 1 to 7 always run. After that the loop
        // stops at the first pass where until holds, and it never goes past 60 passes. With the
        // default until, it stops after seven passes.
        while (n++ < 60 && (n < 8 || !until(AppStart.texts(compose)))) {
            AppStart.step(compose, 200)
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
            Thread.sleep(30)
        }
    }

    private fun tap(node: SemanticsNodeInteraction) {
        node.performClick()
        settle()
    }

    /** The journal scrolls; scrolling animates, so the clock runs on its own meanwhile. */
    private fun scrolledTo(node: SemanticsNodeInteraction) = node.also {
        compose.mainClock.autoAdvance = true
        it.performScrollTo()
        compose.mainClock.autoAdvance = false
    }

    /**
     * Runs a suspending repository call on the test thread and returns its value.
     */
    private fun <T> db(read: suspend PillboxRepository.() -> T): T = runBlocking { repo.read() }

    @Test fun todayTakesAndUndoesADueDose() {
        val (medicine, at) = dueNow("Aspirin", stock = 5)
        start()
        tap(compose.onNodeWithContentDescription(s(R.string.status_taken)))
        // Taking a due dose writes a taken record and uses one unit of stock, so 5 becomes 4. The
        // header then shows 1 of 1.
        assertEquals(DoseRecordStatus.taken, db { doseRecord(medicine.id, at) }?.status)
        assertEquals(4, db { medicine(medicine.id) }?.quantityInStock)
        compose.onNodeWithText(s(R.string.today_progress, 1, 1)).assertExists()
        tap(compose.onNodeWithContentDescription(s(R.string.action_undo_taken)))
        // Undo deletes the record rather than changing its status, and puts the unit back.
        assertEquals(null, db { doseRecord(medicine.id, at) })
        assertEquals(5, db { medicine(medicine.id) }?.quantityInStock)
    }

    @Test fun medicinesSwitchPausesAndResumes() {
        val medicine = db { saveMedicine(Medicine(name = "Vitamin D")) }
        start()
        tap(compose.onNodeWithText(s(R.string.tab_medicines)))
        // The list has one medicine, so its switch is the only toggleable node.
        tap(compose.onNode(isToggleable()))
        assertEquals(false, db { medicine(medicine.id) }?.isEnabled)
        compose.onNode(isToggleable()).assertIsOff()
        tap(compose.onNode(isToggleable()))
        assertEquals(true, db { medicine(medicine.id) }?.isEnabled)
    }

    @Test fun addMedicineWizardNeedsANameThenSaves() {
        start()
        tap(compose.onNodeWithContentDescription(s(R.string.tab_add)))
        // Next with an empty name must not advance, so the screen still shows step 1 of 4.
        tap(compose.onNodeWithText(s(R.string.action_next)))
        compose.onNodeWithText(s(R.string.add_medicine_step, "1", "4")).assertExists()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Ibuprofen")
        // Three more Nexts reach the last step with every other default untouched.
        repeat(3) { tap(compose.onNodeWithText(s(R.string.action_next))) }
        tap(compose.onNodeWithText(s(R.string.action_save)))
        // Saving returns to Today, and settle waits until its tab label appears.
        settle { s(R.string.tab_today) in it }
        val saved = db { fetchMedicines(1) }.single()
        // The defaults are every day at 540 minutes, that is 09:00.
        assertEquals(listOf("Ibuprofen", "everyDay", "[540]"), listOf(saved.name, saved.frequency.name, saved.intakeTimesMinutes.toString()))
        assertTrue(s(R.string.tab_today) in AppStart.texts(compose))
    }

    @Test fun doseScreenMarksTakenWithLowStockNoticeAndUndoRestoresStock() {
        val (medicine, at) = dueNow("Aspirin", stock = 4)
        start()
        tap(compose.onNodeWithText("Aspirin"))
        tap(compose.onNodeWithText(s(R.string.status_taken)))
        // Waits until the dose screen has closed.
        settle { s(R.string.dose_title) !in it }
        assertEquals(3, db { medicine(medicine.id) }?.quantityInStock)
        val notices = shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications
        // Four in stock minus one taken gives 3, which posts the low-stock notice.
        assertTrue(notices.any { it.extras.getString("android.title") == s(R.string.notification_low_stock_title) })
        // The screen closes after the toast; opened again, it offers the undo.
        tap(compose.onNodeWithText("Aspirin"))
        tap(compose.onNodeWithText(s(R.string.action_undo_taken)))
        assertEquals(null, db { doseRecord(medicine.id, at) })
        assertEquals(4, db { medicine(medicine.id) }?.quantityInStock)
    }

    @Test fun journalUntakesAfterConfirmAndNavigatesMonthsAndYears() {
        val (medicine, at) = dueNow("Aspirin", stock = 5)
        // The dose is stored as taken before launch, so the journal offers its undo.
        db { saveTakenDose(DoseRecord(medicineId = medicine.id, scheduledAtMillis = at, status = DoseRecordStatus.taken), true) }
        start()
        tap(compose.onNodeWithText(s(R.string.tab_journal)))
        tap(scrolledTo(compose.onNodeWithContentDescription(s(R.string.action_undo_taken))))
        // Undo asks for confirmation in a dialog before the record is deleted and the stock
        // restored.
        tap(compose.onNodeWithText(s(R.string.action_undo)))
        assertEquals(null, db { doseRecord(medicine.id, at) })
        assertEquals(5, db { medicine(medicine.id) }?.quantityInStock)

        // The expected header for the month that lies months away from the dose's month: a
        // stand-alone month name and the year, matched ignoring case.
        fun title(months: Int) = SimpleDateFormat("LLLL yyyy", Locale.getDefault())
            .format(Calendar.getInstance().apply { timeInMillis = at; add(Calendar.MONTH, months) }.time)
        fun shows(title: String) = settle { texts -> texts.any { it.equals(title, ignoreCase = true) } }
            .also { compose.onNodeWithText(title, ignoreCase = true).assertExists() }
        tap(scrolledTo(compose.onNodeWithContentDescription(s(R.string.journal_next_month))))
        shows(title(1))
        tap(compose.onNodeWithContentDescription(s(R.string.journal_prev_year)))
        // Next month, then previous year: +1 - 12 = -11 months from the dose's month.
        shows(title(-11))
    }

    /** In native graphics, as the app's start runs. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun journalExportsTheSelectedDayAsCsvAndPdfThroughTheFileProvider() {
        // This medicine tracks no stock.
        val (medicine, at) = dueNow("Aspirin", stock = null)
        db {
            saveTakenDose(DoseRecord(medicineId = medicine.id, scheduledAtMillis = at, status = DoseRecordStatus.taken), false)
            // A record of the day before is outside the selected day.
            saveDoseRecord(DoseRecord(medicineId = medicine.id, scheduledAtMillis = at - TimeUnit.DAYS.toMillis(1), status = DoseRecordStatus.missed))
            // Another profile's dose on the same day is not this profile's journal.
            val other = saveProfile(CareProfile(id = 2, name = "Anna"))
            val ibuprofen = saveMedicine(Medicine(profileId = other.id, name = "Ibuprofen"))
            saveDoseRecord(DoseRecord(medicineId = ibuprofen.id, scheduledAtMillis = at, status = DoseRecordStatus.taken))
        }
        start()
        tap(compose.onNodeWithText(s(R.string.tab_journal)))

        // Each export goes through a chooser wrapping ACTION_SEND, with a stream URI under the
        // app's files authority. The bytes are read back from the cache directory by the URI's
        // last segment.
        fun export(label: Int): ByteArray {
            tap(compose.onNodeWithText(s(R.string.journal_export)))
            tap(compose.onNodeWithText(s(label)))
            val chooser = shadowOf(app).nextStartedActivity
            val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
            assertEquals(listOf(Intent.ACTION_CHOOSER, Intent.ACTION_SEND, "${app.packageName}.files"), listOf(chooser.action, send.action, uri.authority))
            return File(app.cacheDir, uri.lastPathSegment!!).readBytes()
        }

        val csv = export(R.string.journal_export_csv).toString(Charsets.UTF_8).lines()
        // Header plus one row: only today's dose of the active profile is exported.
        assertEquals(2, csv.size)
        assertTrue(csv[1], csv[1].contains(",Aspirin,${s(R.string.status_taken)},"))
        // ISO-8859-1 maps every byte to one character, so the PDF bytes can be searched as text.
        val pdf = export(R.string.journal_export_pdf).toString(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF") && "Aspirin" in pdf)
        // The exported day must produce exactly one page object.
        assertEquals(1, Regex("/Type\\s*/Page\\b").findAll(pdf).count())
    }
}
