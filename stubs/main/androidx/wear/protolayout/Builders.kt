// Stand-in for androidx.wear.protolayout's builders (androidx.wear.protolayout:protolayout is not
// served to this build): a plain layout tree whose texts and click actions a run can print.
package androidx.wear.protolayout

import android.content.ComponentName

object LayoutElementBuilders {
    /** One node of the tree: its kind, its text if any, its children and its click action. */
    class LayoutElement(
        val kind: String,
        val text: String? = null,
        val children: List<LayoutElement> = emptyList(),
        val clickable: ModifiersBuilders.Clickable? = null,
    ) {
        /** Texts of this node and its children, depth first. */
        fun texts(): List<String> = listOfNotNull(text) + children.flatMap { it.texts() }
    }
}

object TimelineBuilders {
    class Timeline(val layout: LayoutElementBuilders.LayoutElement) {
        companion object {
            @JvmStatic
            fun fromLayoutElement(layoutElement: LayoutElementBuilders.LayoutElement) = Timeline(layoutElement)
        }
    }
}

object ActionBuilders {
    interface Action

    class LaunchAction(val componentName: ComponentName) : Action

    @JvmStatic
    fun launchAction(activityComponentName: ComponentName) = LaunchAction(activityComponentName)
}

object ModifiersBuilders {
    class Clickable(val onClick: ActionBuilders.Action, val id: String?)
}
