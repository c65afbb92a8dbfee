/*
 * Shared base for the games: keeps a seeded random source, score, over flag, status text and
 * elapsed time, and queues sound cues through the feedback property for callers to drain.
 */
package com.dalmefen.retrogames

import kotlin.random.Random

abstract class BaseGame(override val id: GameId, protected val settings: Settings, seed: Int) : Game {
	protected val random = Random(seed)
	override var score = 0
		protected set
	override var over = false
		protected set
	override var status = ""
		protected set
	protected var elapsed = 0f
	private val soundEvents = mutableListOf<SoundCue>()
	/**
	 * A nonzero value appends a cue for it, while zero empties the queue.
	 */
	override var feedback: Int = 0
		set(value) { field = value; if (value != 0) soundEvents += SoundCue(value) else soundEvents.clear() }
	override fun cancelInput() = super.cancelInput()
	override fun release(action: Action) = super.release(action)
	override fun press(action: Action) {}

	override fun renderGameplay(p: Painter, width: Float, height: Float) = super.renderGameplay(p, width, height)
	/**
	 * The queue is copied first, then setting feedback to zero clears it, so each cue is handed
	 * out once.
	 */
	override fun drainSoundCues(): List<SoundCue> = soundEvents.toList().also { feedback = 0 }

	override fun drainFeedback(): List<Int> = drainSoundCues().map { it.effect }
	protected fun emitSound(cue: SoundCue) { feedback = cue.effect; soundEvents[soundEvents.lastIndex] = cue }
	override fun tap(x: Float, y: Float) {}

	protected fun background(p: Painter) {
		if (id in listOf(GameId.JUMP, GameId.RACER, GameId.BALL, GameId.BEATZ)) {
			p.rect(0f, 0f, 360f, 360f, 0xFF302C63.toInt()); p.image("classic-stars", 0f, 0f, 360f, 360f); return
		}
		p.rect(0f, 0f, 360f, 360f, Palette.background, 16f)
		// Star positions are fixed: star 1 sits at x 102, y 48, and every third star is drawn
		// larger.
		repeat(25) { val x = ((97 * it) % 350 + 5).toFloat(); val y = ((43 * it) % 345 + 5).toFloat(); p.circle(x, y, if (it % 3 == 0) 1.5f else .7f, 0xFF364057.toInt()) }
	}
	protected fun sprite(p: Painter, name: String, x: Float, y: Float, size: Float = 32f) = p.image(name, x - size / 2, y - size / 2, size, size)
}
