package com.brarovo.pillbox.wear

class WearProfilesItemKey(
    private val key: (Any) -> Any,
    private val items: List<WearProfileItem>,
) : (Int) -> Any {
    /**
     * Turns a list index into that profile's key. index must lie within items.
     */
    override fun invoke(index: Int) = key(items[index])
}
