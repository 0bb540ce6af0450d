// Stand-in for androidx.wear.protolayout.types' LayoutString (not served to this build): a static text.
package androidx.wear.protolayout.types

class LayoutString(val staticValue: String)

val String.layoutString: LayoutString get() = LayoutString(this)
