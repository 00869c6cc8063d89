/*
 * Returns null for every item and ignores its argument.
 */
package com.example.oschat.ui.chats

// Default content type for grid items: always null.
internal class DefaultItemKey : Function1<Any?, Any?> {
    override operator fun invoke(p1: Any?): Any? {
        return null
    }
}
