/*
 * Result of a target contact: points, sound and whether the ball sticks.
 */
package com.dalmefen.retrogames

data class BallTargetContact(val points: Int = 0, val sound: Int = 206, val stuck: Boolean = false)
