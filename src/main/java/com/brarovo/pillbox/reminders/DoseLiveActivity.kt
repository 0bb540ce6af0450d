package com.brarovo.pillbox.reminders

/**
 * Selection, phase and lock-screen copy for the dose "Live Activity". Pure — just
 * values and a clock, no Android types.
 */
internal object DoseLiveActivity {

    /** What the lock-screen Live Activity shows for the foreground slot. */
    enum class Phase {
        /** Not yet due, or snoozed. */
        soon,

        /** Due or overdue. */
        due,
    }

    /** The facts the Live Activity logic needs about one slot. */
    data class Candidate(
        val items: List<Item>,
        val scheduledAtMillis: Long,
        val snoozeUntilMillis: Long?,
        val title: String,
        val subtitle: String,
        val isCompleted: Boolean,
    ) {
        val primaryItem: Item? get() = items.firstOrNull()
        /**
         * A slot with no items reports 0 here and a null primary item.
         */
        val medicineId: Int get() = primaryItem?.medicineId ?: 0

        /** Every medicine id in the slot, in item order. */
        val medicineIds: IntArray get() = items.map { it.medicineId }.toIntArray()

        /**
         * The moment the slot's notification fires: the snooze instant while a snooze
         * is pending, otherwise [leadMillis] before the scheduled moment.
         */
        fun fireDateMillis(nowMillis: Long, leadMillis: Long): Long {
            val snoozeUntil = snoozeUntilMillis
            // The test is strict, so once the snooze instant is reached, the fire date falls back
            // to the scheduled moment minus the lead.
            return if (snoozeUntil != null && snoozeUntil > nowMillis) {
                snoozeUntil
            } else {
                scheduledAtMillis - leadMillis
            }
        }
    }

    /** One medication inside a [Candidate]. */
    data class Item(
        val medicineId: Int,
        val medicineName: String,
        val dosage: String,
        val formLabel: String,
        val markLetter: String,
        val labelColorRaw: String,
    )

    /**
     * A slot is active from [leadMillis] before its scheduled moment until it's
     * ticked off (or [dueWindowMillis] late) — a snoozed slot stays active while its
     * snooze is pending.
     */
    fun isActive(
        candidate: Candidate,
        nowMillis: Long,
        leadMillis: Long,
        dueWindowMillis: Long,
    ): Boolean {
        if (candidate.isCompleted) return false
        val snoozeUntil = candidate.snoozeUntilMillis
        /**
         * A pending snooze keeps the slot active even past the due window. Only completion
         * overrides it.
         */
        if (snoozeUntil != null && snoozeUntil > nowMillis) return true
        if (nowMillis < candidate.scheduledAtMillis - leadMillis) return false
        /**
         * Both ends are inclusive: with scheduledAt 1000, lead 300 and window 600, the slot is
         * active from 700 through 1600.
         */
        return nowMillis - candidate.scheduledAtMillis <= dueWindowMillis
    }

    /**
     * Orders active slots for the foreground: a pending snooze first (earliest return
     * first), then un-due slots soonest-first, then overdue slots most-recently-missed
     * first.
     */
    fun sortKey(candidate: Candidate, nowMillis: Long): Pair<Int, Long> {
        val snoozeUntil = candidate.snoozeUntilMillis
        // Overdue slots use the negated scheduled moment, so the most recently missed one sorts
        // first. Scheduled moments of 900 and 800 give keys -900 and -800.
        return when {
            snoozeUntil != null && snoozeUntil > nowMillis -> 0 to snoozeUntil
            // A slot exactly at its scheduled moment sorts with the un-due group, even though
            // phase already reports it as due.
            candidate.scheduledAtMillis >= nowMillis -> 1 to candidate.scheduledAtMillis
            else -> 2 to -candidate.scheduledAtMillis
        }
    }

    /**
     * The active slot the foreground notification represents, if any — null while
     * nothing is active.
     */
    fun nextActive(
        candidates: List<Candidate>,
        nowMillis: Long,
        leadMillis: Long,
        dueWindowMillis: Long,
    ): Candidate? = candidates
        .filter { isActive(it, nowMillis, leadMillis, dueWindowMillis) }
        .minWithOrNull(
            compareBy({ sortKey(it, nowMillis).first }, { sortKey(it, nowMillis).second })
        )

    /**
     * The unfinished slot whose fire date comes next, if any. Only slots whose fire
     * date (scheduledAt minus lead, or the pending snooze) is still ahead of now count;
     * on equal fire dates the first one in [candidates] wins.
     */
    fun nextUpcoming(candidates: List<Candidate>, nowMillis: Long, leadMillis: Long): Candidate? =
        candidates
            .filterNot { it.isCompleted }
            .filter { it.fireDateMillis(nowMillis, leadMillis) > nowMillis }
            .minByOrNull { it.fireDateMillis(nowMillis, leadMillis) }

    /** A pending snooze reads as [Phase.soon]; otherwise due from the scheduled moment on. */
    fun phase(candidate: Candidate, nowMillis: Long): Phase {
        val snoozeUntil = candidate.snoozeUntilMillis
        // A pending snooze reads as soon even when the scheduled moment has already passed.
        if (snoozeUntil != null && snoozeUntil > nowMillis) return Phase.soon
        return if (nowMillis >= candidate.scheduledAtMillis) Phase.due else Phase.soon
    }

    /**
     * Lock-screen subtitle from pre-rendered parts: [snoozed] while a snooze is
     * pending, [upcoming] before the slot is due, [slotLead] for due slots with several
     * items, and [timeToTake] (plus the form label, if any) for the rest.
     */
    fun lockSubtitle(
        candidate: Candidate,
        phase: Phase,
        nowMillis: Long,
        upcoming: String,
        timeToTake: String,
        snoozed: String,
        slotLead: String,
    ): String {
        val snoozeUntil = candidate.snoozeUntilMillis
        if (snoozeUntil != null && snoozeUntil > nowMillis) return snoozed
        return when (phase) {
            Phase.soon -> upcoming
            Phase.due -> {
                // This return exits lockSubtitle directly, so the form label is never shown for
                // multi-item slots.
                if (candidate.items.size > 1) return slotLead
                // A single-item slot names its form on a second line.
                val formLabel = candidate.primaryItem?.formLabel.orEmpty()
                // A missing or empty form label yields the bare text, with no trailing newline.
                if (formLabel.isEmpty()) {
                    timeToTake
                } else {
                    "$timeToTake\n$formLabel"
                }
            }
        }
    }
}
