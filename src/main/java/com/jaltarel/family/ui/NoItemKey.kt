/*
 * Maps every item to a null key, ignoring its input.
 */
package com.jaltarel.family.ui

private object NoItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? =
        null
}
