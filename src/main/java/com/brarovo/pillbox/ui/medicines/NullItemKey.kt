package com.brarovo.pillbox.ui.medicines

/**
 * Ignores its argument and always returns null, from one shared instance.
 */
private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
