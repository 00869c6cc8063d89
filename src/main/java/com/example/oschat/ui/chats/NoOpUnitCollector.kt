/*
 * A flow collector that discards every Unit signal, so collecting with it only drives the upstream
 * flow.
 */
package com.example.oschat.ui.chats

import kotlinx.coroutines.flow.FlowCollector

/** Unit flow collector that intentionally ignores each signal. */
internal object NoOpUnitCollector : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
    }
}
