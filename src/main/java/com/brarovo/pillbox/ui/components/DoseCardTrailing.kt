/*
 * Draws the trailing control of a dose card, which is a take or undo capsule, a status icon, or an
 * open button. DoseCardTrailingView first turns the dose status and the card's trailing mode into
 * a TrailingKind through resolvedTrailing, and then draws the matching control with the given
 * handler as its click action. Status icons come from StatusDotView, which picks a spoken label,
 * an icon and a color for each StatusDotKind, with colors read from LocalPillboxPalette. When a
 * control's handler is null, that control is skipped, so the slot can stay empty.
 */
package com.brarovo.pillbox.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brarovo.pillbox.R
import com.brarovo.pillbox.domain.DoseOccurrenceStatus
import com.brarovo.pillbox.ui.theme.LocalPillboxPalette
import com.brarovo.pillbox.ui.theme.PillboxIcon
import com.brarovo.pillbox.ui.theme.PillboxIconImage
import com.brarovo.pillbox.ui.theme.ThemePalette

/**
 * Puts a 22dp icon in a box at least 44dp square so it is a comfortable touch target. The box
 * carries the localized status text as its content description, so screen readers announce the
 * status instead of the icon.
 */
@Composable
fun StatusDotView(kind: StatusDotKind, modifier: Modifier = Modifier) {
    val palette = LocalPillboxPalette.current
    val label = when (kind) {
        StatusDotKind.taken -> stringResource(R.string.status_taken)
        StatusDotKind.due -> stringResource(R.string.status_due)
        StatusDotKind.soon -> stringResource(R.string.status_upcoming)
        StatusDotKind.missed -> stringResource(R.string.status_missed)
        StatusDotKind.snoozed -> stringResource(R.string.status_snoozed)
    }
    // The same kind picks both the color here and the icon below, so each status always pairs one
    // color with one icon.
    val color = statusDotColor(kind, palette)
    Box(
        modifier = modifier
            .defaultMinSize(minWidth = 44.dp, minHeight = 44.dp)
            .semantics { contentDescription = label },
        contentAlignment = Alignment.Center,
    ) {
        when (kind) {
            StatusDotKind.taken -> StatusMaterialIcon(Icons.Filled.CheckCircle, color)
            StatusDotKind.due -> StatusMaterialIcon(Icons.Filled.Notifications, color)
            StatusDotKind.soon -> StatusMaterialIcon(Icons.Filled.Schedule, color)
            StatusDotKind.missed -> StatusMaterialIcon(Icons.Filled.Error, color)
            // Snoozed uses the app's own icon set rather than a Material icon, at the same 22dp
            // size and tint as the other kinds.
            StatusDotKind.snoozed -> PillboxIconImage(
                icon = PillboxIcon.Snooze,
                size = 22.dp,
                tint = color,
            )
        }
    }
}

/**
 * The icon has no content description because the enclosing box in StatusDotView already announces
 * the status label.
 */
@Composable
private fun StatusMaterialIcon(vector: ImageVector, color: Color) {
    Icon(
        imageVector = vector,
        contentDescription = null,
        modifier = Modifier.size(22.dp),
        tint = color,
    )
}

/**
 * Maps each status kind to a palette slot. For example, missed uses danger and snoozed uses warn,
 * so the colors follow the active theme.
 */
private fun statusDotColor(kind: StatusDotKind, palette: ThemePalette): Color = when (kind) {
    StatusDotKind.taken -> palette.success
    StatusDotKind.due -> palette.accent
    StatusDotKind.soon -> palette.muted
    StatusDotKind.missed -> palette.danger
    StatusDotKind.snoozed -> palette.warn
}

@Composable
fun DoseCardTrailingView(
    status: DoseOccurrenceStatus,
    trailing: DoseCardTrailing,
    onTake: (() -> Unit)? = null,
    onUndo: (() -> Unit)? = null,
    onOpen: (() -> Unit)? = null,
) {
    val palette = LocalPillboxPalette.current
    // Trace: Auto with due gives TakeButton, an accent capsule that calls onTake. Journal with due
    // gives OpenButton instead.
    val resolved = resolvedTrailing(status, trailing)
    when (resolved) {
        TrailingKind.TakeButton -> {
            // A taken dose with an undo handler gets a capsule in the success color that undoes
            // the dose. Without its handler (undo when taken, take when due) the slot draws nothing.
            if (status == DoseOccurrenceStatus.taken && onUndo != null) {
                DoseTakeCapsule(
                    label = stringResource(R.string.status_taken),
                    color = palette.success,
                    onClick = onUndo,
                    description = stringResource(R.string.action_undo_taken),
                )
            } else if (status != DoseOccurrenceStatus.taken && onTake != null) {
                // A dose that is not taken gets an accent capsule. Its visible label and its
                // spoken description are both the taken string, and tapping it calls onTake.
                DoseTakeCapsule(
                    label = stringResource(R.string.status_taken),
                    color = palette.accent,
                    onClick = onTake,
                    description = stringResource(R.string.status_taken),
                )
            }
        }
        TrailingKind.StatusDot -> {
            // Only Journal cards reach this branch with a taken dose, because Auto sends taken to
            // TakeButton. The checkmark becomes tappable to undo, and the clip to a circle keeps
            // the press ripple round.
            if (status == DoseOccurrenceStatus.taken && onUndo != null) {
                val undoDescription = stringResource(R.string.action_undo_taken)
                Box(
                    modifier = Modifier
                        .clip(CircleShape)
                        .clickable(onClick = onUndo)
                        .semantics { contentDescription = undoDescription },
                    contentAlignment = Alignment.TopStart,
                ) {
                    StatusDotView(StatusDotKind.taken)
                }
            } else {
                // Upcoming, missed and snoozed doses, and a taken dose without an undo handler,
                // show a plain, non-clickable status icon.
                StatusDotView(StatusDotKind.from(status))
            }
        }
        TrailingKind.OpenButton -> {
            // With no open handler the slot draws nothing, even though the dose is due.
            if (onOpen != null) {
                // RoundedCornerShape(50) rounds the corners by 50 percent, which gives a pill with
                // fully round ends. Clipping before the background and click handler keeps both
                // the fill and the ripple inside the pill.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(palette.accent)
                        .clickable(onClick = onOpen)
                        .defaultMinSize(minHeight = 44.dp)
                        .padding(horizontal = 16.dp, vertical = 9.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = stringResource(R.string.action_open),
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
        TrailingKind.None -> Unit
    }
}

/**
 * Builds the shared pill for take and undo. Padding comes after defaultMinSize, so the 72 by 44dp
 * minimum includes the 16dp and 9dp padding. The semantics description replaces the visible label
 * for accessibility, which is how the undo capsule announces undo while still showing the taken
 * text.
 */
@Composable
private fun DoseTakeCapsule(
    label: String,
    color: Color,
    onClick: () -> Unit,
    description: String,
) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(color)
            .clickable(onClick = onClick)
            .semantics { contentDescription = description }
            .defaultMinSize(minWidth = 72.dp, minHeight = 44.dp)
            .padding(horizontal = 16.dp, vertical = 9.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

// Journal cards open a due dose instead of offering the take button.
private fun resolvedTrailing(
    status: DoseOccurrenceStatus,
    trailing: DoseCardTrailing,
): TrailingKind = when (trailing) {
    // Auto shows the capsule for due and taken doses, which DoseCardTrailingView turns into take
    // or undo. All other statuses get a status icon.
    DoseCardTrailing.Auto -> when (status) {
        DoseOccurrenceStatus.due, DoseOccurrenceStatus.taken -> TrailingKind.TakeButton
        DoseOccurrenceStatus.upcoming, DoseOccurrenceStatus.missed, DoseOccurrenceStatus.snoozed -> TrailingKind.StatusDot
    }
    // A taken dose in the journal becomes a status icon, which DoseCardTrailingView makes tappable
    // for undo when onUndo is given.
    DoseCardTrailing.Journal -> when (status) {
        DoseOccurrenceStatus.due -> TrailingKind.OpenButton
        DoseOccurrenceStatus.taken, DoseOccurrenceStatus.missed, DoseOccurrenceStatus.snoozed, DoseOccurrenceStatus.upcoming -> TrailingKind.StatusDot
    }
}

/** Which trailing control a dose card shows: [Auto] on Today and dose lists, [Journal] in the journal. */
enum class DoseCardTrailing {
    Auto,
    Journal,
}

/** The trailing control [DoseCardTrailingView] resolves for one dose. */
private enum class TrailingKind {
    /**
     * Covers both the take and the undo capsules. The choice between them is made from the status
     * inside DoseCardTrailingView.
     */
    TakeButton,
    StatusDot,
    OpenButton,
    None,
}
