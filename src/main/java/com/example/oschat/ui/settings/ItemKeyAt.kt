/*
 * Maps an index to key(items[index]); out-of-range indexes throw.
 */
package com.example.oschat.ui.settings

private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
