package com.brarovo.pillbox.ui.medicines

/**
 * Turns an index into that item's key; an index outside items fails at items[index].
 */
private class ItemKeyAt<T>(
    private val key: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
