/*
 * Stock math per dose: a null or non-positive dose counts as one unit, a null stock stays null,
 * and decrement floors at zero.
 */
package com.brarovo.pillbox.domain

import kotlin.math.max

object MedicineStock {
    fun unitsPerDose(quantityPerDose: Int?): Int = max(quantityPerDose ?: 1, 1)

    fun decremented(stock: Int?, quantityPerDose: Int?): Int? =
        stock?.let { max(0, it - unitsPerDose(quantityPerDose)) }

    fun incremented(stock: Int?, quantityPerDose: Int?): Int? =
        stock?.let { it + unitsPerDose(quantityPerDose) }

    /**
     * Low at three doses or fewer, so a dose of 2 flags stock of 6 and below.
     */
    fun isLow(stock: Int, quantityPerDose: Int?): Boolean =
        stock <= unitsPerDose(quantityPerDose) * 3
}
