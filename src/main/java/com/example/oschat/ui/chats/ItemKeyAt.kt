/*
 * Looks up the item by index, then applies the key function; out-of-range indices throw.
 */
package com.example.oschat.ui.chats

/** Maps a list index to the key of the item at that index. */
class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
