package com.brarovo.pillbox.ui.medicines

/**
 * Turns an index into that item's content type; an index outside items fails at items[index].
 */
private class ContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
