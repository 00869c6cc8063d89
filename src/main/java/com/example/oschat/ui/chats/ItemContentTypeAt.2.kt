/*
 * Fetches the item at an index and returns whatever content type the wrapped function gives it,
 * null included.
 */
package com.example.oschat.ui.chats

// Maps a grid index to the content type of the item at that index.
internal class ItemContentTypeAt(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
