package com.jaltarel.family.ui

/**
 * Turns a per-item key function into an index lookup; i must index items.
 */
private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? =
        key(items[i])
}
