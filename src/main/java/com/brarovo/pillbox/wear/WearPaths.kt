/*
 * Message paths; the listener processes only messages on COMMAND.
 */
package com.brarovo.pillbox.wear

object WearPaths {
    const val SNAPSHOT = "/pillbox/snapshot"
    const val COMMAND = "/pillbox/command"
}
