/*
 * Turns a per-item key function into an index lookup; an index outside items throws.
 */
package com.example.oschat.ui.chats

// Maps a grid index to the key of the item at that index.
internal class ItemKeyAt(private val key: Function1<Any?, Any>, private val items: List<Any?>) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any {
        val item = items[index]
        return key.invoke(item)
    }
}
