/*
 * Maps an index to contentType(items[index]), that element's content type.
 */
package com.example.oschat.ui.settings

private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
