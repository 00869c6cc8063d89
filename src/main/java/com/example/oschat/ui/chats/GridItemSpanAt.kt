/*
 * Adapts a per-item span function to the index-based form lazy grids call, passing the grid's span
 * scope through unchanged.
 */
package com.example.oschat.ui.chats

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// Maps a grid index to the span of the item at that index.
internal class GridItemSpanAt(private val span: Function2<LazyGridItemSpanScope, Any?, GridItemSpan>, private val items: List<Any?>) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override operator fun invoke(p1: LazyGridItemSpanScope, p2: Int): GridItemSpan {
        val lazyGridItemSpanScope = p1
        val index = p2
        // Indexes the list directly, so an index past its end throws IndexOutOfBoundsException.
        val item = items[index]
        return span.invoke(lazyGridItemSpanScope, item)
    }
}
