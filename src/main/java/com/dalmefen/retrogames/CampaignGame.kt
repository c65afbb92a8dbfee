/*
 * Exposes a stage and rounds it down to checkpoints 1, 6, 11.
 */
package com.dalmefen.retrogames

interface CampaignGame {
    val stage: Int
    val checkpoint: Int get() = ((stage - 1) / 5) * 5 + 1
    fun continueFromCheckpoint()
}
