/*
 * A key function that returns null for any item it is given.
 */
package com.jaltarel.family.ui

object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
