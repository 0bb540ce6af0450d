/*
 * Pairs an intake time in minutes with an id, a fresh random UUID unless given.
 */
package com.brarovo.pillbox.ui.medicines

import java.util.UUID

data class IntakeTimeItem(
  val id: String = UUID.randomUUID().toString(),
  var minutes: Int,
)
