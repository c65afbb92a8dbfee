/*
 * Pairs generated stage entities with the row marking the goal.
 */
package com.dalmefen.retrogames

data class JumpLayout(val entities: List<JumpEntity>, val goalRow: Int)
