/*
 * Holds one response's status code and body, tagged with an id.
 */
package com.dalmefen.retrogames

data class OnlineResponse(val id: Int, val status: Int, val body: String)
