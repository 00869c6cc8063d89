/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.example.oschat.ui.settings

private object DefaultContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
