/*
 * Looks up the item at an index and returns whatever the content type function gives, null
 * included.
 */
package com.example.oschat.ui.chats

/** Maps a list index to the content type of the item at that index. */
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
