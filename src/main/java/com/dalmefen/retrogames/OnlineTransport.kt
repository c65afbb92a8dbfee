/*
 * Sends requests and collects queued responses; close defaults to doing nothing.
 */
package com.dalmefen.retrogames

interface OnlineTransport {
    fun send(request: OnlineRequest)
    fun drain(): List<OnlineResponse>
    fun close() = Unit
}
