package com.brarovo.pillbox.wear

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.wear.compose.foundation.lazy.ScalingLazyListItemScope
import androidx.wear.compose.material.Chip
import kotlin.jvm.internal.Lambda

/**
 * Draws one chip per dose; taps are ignored while busy.
 */
class TodayItemContent(
    private val items: List<WearDoseItem>,
    private val busy: Boolean,
    private val onOpenDose: (String) -> Unit,
) : Lambda<Unit>(4), Function4<ScalingLazyListItemScope, Int, Composer, Int, Unit> {

    override operator fun invoke(
        scope: ScalingLazyListItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        var changed = changed
        sourceInformation(composer, "C122@5765L22:ScalingLazyColumn.kt#n8g2qx")
        // Record whether scope and index changed unless the caller already knows
        if ((changed and 0x6) == 0) {
            changed = changed or (if (composer.changed(scope)) 0x4 else 0x2)
        }
        if ((changed and 0x30) == 0) {
            changed = changed or (if (composer.changed(index)) 0x20 else 0x10)
        }
        // Skips only when the change bits mark scope and index unchanged and the composer allows
        // skipping.
        if ((changed and 0x93) == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1819294214, changed, -1,
                    "androidx.wear.compose.foundation.lazy.items.<anonymous> (ScalingLazyColumn.kt:122)"
                )
            }
            // index must lie within items or this throws.
            val it: WearDoseItem = items[index]
            // This group stays open around Chip; the inner remember group must close before it.
            composer.startReplaceGroup(-1846126739)
            val enabled: Boolean = !busy
            val modifier: Modifier = Modifier.fillMaxWidth()
            val composableDsl: Function3<
                RowScope,
                Composer,
                Int,
                Unit,
            > = rememberComposableLambda(
                -393161661, true, TodayDoseLabel(it), composer, 54
            ) as Function3<RowScope, Composer, Int, Unit>
            composer.startReplaceGroup(1603014005)
            // The click handler is rebuilt only when busy, onOpenDose or the item changes, so the
            // chip otherwise keeps the same callback.
            val invalid: Boolean = composer.changed(busy) or composer.changed(onOpenDose) or composer
                .changed(it)
            var rememberedValue: Any? = composer.rememberedValue()
            if (invalid ||
                rememberedValue === Composer.Empty
            ) {
                // Checks the captured busy too; a change in busy rebuilds this lambda, so the
                // check stays current.
                val invoke: Function0<Unit> = {
                    if (!busy) onOpenDose(it.id)
                }
                rememberedValue = invoke
                composer.updateRememberedValue(rememberedValue)
            }
            composer.endReplaceGroup()
            Chip(
                composableDsl,
                rememberedValue as Function0<Unit>,
                modifier,
                null,
                null,
                null,
                enabled,
                null,
                null,
                null,
                null,
                composer,
                390,
                0,
                1976,
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
