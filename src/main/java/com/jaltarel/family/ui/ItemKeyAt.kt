/*
 * Turns a per-item key function into an index-based one by passing items[index] to it.
 */
package com.jaltarel.family.ui

class ItemKeyAt(

    private val key: (Any?) -> Any?,

    private val items: List<Any?>

) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = key(items[index])

}
