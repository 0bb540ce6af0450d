// Stand-in for androidx.wear.protolayout.modifiers' clickable (not served to this build).
package androidx.wear.protolayout.modifiers

import androidx.wear.protolayout.ActionBuilders
import androidx.wear.protolayout.ModifiersBuilders

fun clickable(action: ActionBuilders.Action, id: String? = null) = ModifiersBuilders.Clickable(action, id)
