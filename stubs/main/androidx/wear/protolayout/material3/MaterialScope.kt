// Stand-in for androidx.wear.protolayout.material3 (not served to this build): the scope and the
// three components Pillbox's tile calls, each building a node of the plain layout tree.
package androidx.wear.protolayout.material3

import android.content.Context
import androidx.wear.protolayout.LayoutElementBuilders.LayoutElement
import androidx.wear.protolayout.ModifiersBuilders
import androidx.wear.protolayout.types.LayoutString

class MaterialScope(val context: Context)

fun MaterialScope.primaryLayout(
    mainSlot: MaterialScope.() -> LayoutElement,
    titleSlot: (MaterialScope.() -> LayoutElement)? = null,
    bottomSlot: (MaterialScope.() -> LayoutElement)? = null,
) = LayoutElement("primaryLayout", children = listOfNotNull(titleSlot?.invoke(this), mainSlot(), bottomSlot?.invoke(this)))

fun MaterialScope.text(text: LayoutString) = LayoutElement("text", text = text.staticValue)

fun MaterialScope.textEdgeButton(onClick: ModifiersBuilders.Clickable, labelContent: MaterialScope.() -> LayoutElement) =
    LayoutElement("textEdgeButton", children = listOf(labelContent()), clickable = onClick)
