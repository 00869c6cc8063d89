/*
 * Returns null for every item, whatever is passed in.
 */
package com.example.oschat.ui.chats

/** Default content type for list items: none. */
object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
