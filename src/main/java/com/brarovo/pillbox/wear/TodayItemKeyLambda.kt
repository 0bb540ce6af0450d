package com.brarovo.pillbox.wear

/**
 * Wraps a key function so the list can ask for each position's key by index.
 */
class TodayItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : Function1<Int, Any> {
    override fun invoke(value: Int): Any = key(items[value])
}
