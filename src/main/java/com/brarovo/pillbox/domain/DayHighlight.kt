/*
 * Lists the five highlight states a day can be shown with.
 */
package com.brarovo.pillbox.domain

enum class DayHighlight {
    empty,
    completed,
    missed,
    today,
    future
}
