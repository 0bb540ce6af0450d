/*
 * Lists the active profile's medicines from MedicinesViewModel as a lazy column: a title, then
 * either an empty-state card or one row per medicine. Row taps go out through onEditMedicine with
 * the medicine id. Switch changes go to viewModel.toggle together with onBlockedAddClick. The
 * screen reads addDisabled only to hide the empty-state hint, and never for the switch.
 */
package com.brarovo.pillbox.ui.medicines

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.brarovo.pillbox.R
import com.brarovo.pillbox.domain.Medicine
import com.brarovo.pillbox.domain.MedicineStock
import com.brarovo.pillbox.domain.markLetter
import com.brarovo.pillbox.ui.dose.DoseMark
import com.brarovo.pillbox.ui.dose.frequencyLabel
import com.brarovo.pillbox.ui.theme.LocalPillboxPalette
import com.brarovo.pillbox.ui.theme.glassSurface

/**
 * The active profile's medicines. A tap opens the editor; the switch pauses or resumes reminders.
 * On a read-only profile ([addDisabled]) the switch reports through [onBlockedAddClick] instead.
 */
@Composable
fun MedicinesScreen(
    onEditMedicine: (Int) -> Unit,
    addDisabled: Boolean = false,
    onBlockedAddClick: () -> Unit = {},
    viewModel: MedicinesViewModel = hiltViewModel(),
) {
    // collectAsState without an initial value works only on a StateFlow, so the current list is
    // there on the first frame, and each new emission recomposes the screen.
    val medicines by viewModel.medicines.collectAsState()
    val palette = LocalPillboxPalette.current

    // The title, the empty card and the rows are all lazy items, so the title scrolls away with
    // the list. There is no top content padding, only the title's own 8dp.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 22.dp, end = 22.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Text(
                text = stringResource(R.string.tab_medicines),
                style = MaterialTheme.typography.headlineMedium,
                color = palette.foreground,
                modifier = Modifier.padding(vertical = 8.dp),
            )
        }
        // The empty card is added as an extra item after the title, so the title still shows when
        // there are no medicines.
        if (medicines.isEmpty()) {
            item {
                Column(
                    modifier = Modifier.fillMaxWidth().glassSurface(22.dp).padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Text(
                        stringResource(R.string.medicines_empty),
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                        color = palette.foreground,
                    )
                    // The add hint points at the + button, which a read-only profile cannot use.
                    if (!addDisabled) {
                        Text(stringResource(R.string.medicines_empty_hint), color = palette.muted)
                    }
                }
            }
        }
        // Keying by id keeps each row's composition attached to its medicine when the list
        // reorders. Compose throws if two medicines share an id.
        items(medicines, key = { it.id }) { medicine ->
            MedicineRow(
                medicine = medicine,
                onClick = { onEditMedicine(medicine.id) },
                onToggle = { value -> viewModel.toggle(medicine, value, onBlockedAddClick) },
            )
        }
    }
}

/**
 * The whole row, except the switch, opens the editor. The Switch takes its own touches, so
 * toggling does not also fire onClick.
 */
@Composable
private fun MedicineRow(medicine: Medicine, onClick: () -> Unit, onToggle: (Boolean) -> Unit) {
    val palette = LocalPillboxPalette.current
    // Stock may be null, and then the low-stock check below is skipped and no badge appears.
    val stock = medicine.quantityInStock
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .glassSurface(22.dp)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        DoseMark(medicine.markLetter(), medicine.labelColor, size = 44.dp, cornerRadius = 14.dp, fontSize = 18f)
        Column(Modifier.weight(1f)) {
            // A paused medicine keeps its row but shows its name in the muted colour.
            Text(
                medicine.name,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                color = if (medicine.isEnabled) palette.foreground else palette.muted,
            )
            // The dosage is trimmed and empty parts are dropped, so no stray separator appears.
            // For example, " 5 mg " with a frequency label "Daily" gives "5 mg · Daily", and a
            // blank dosage gives just "Daily".
            val details = listOf(medicine.dosage.trim(), frequencyLabel(medicine.frequency)).filter { it.isNotEmpty() }
            Text(details.joinToString(" · "), style = MaterialTheme.typography.bodySmall, color = palette.muted)
            // The badge needs both a known stock and MedicineStock.isLow for this medicine's
            // quantityPerDose, so the same stock can count as low for one medicine and not for
            // another.
            if (stock != null && MedicineStock.isLow(stock, medicine.quantityPerDose)) {
                Text(
                    stringResource(R.string.low_stock_badge),
                    style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold),
                    color = palette.warn,
                )
            }
        }
        // The switch has no local state. It shows medicine.isEnabled, so it only moves once the
        // view model emits an updated medicine, and a blocked toggle leaves it where it was.
        Switch(
            checked = medicine.isEnabled,
            onCheckedChange = onToggle,
            colors = SwitchDefaults.colors(checkedTrackColor = palette.accent),
        )
    }
}
