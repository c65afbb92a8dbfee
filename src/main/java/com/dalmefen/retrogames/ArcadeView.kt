/*
 * Hosts one arcade shell inside an Android View and drives it frame by frame: a Choreographer
 * callback paces redraws, and each onDraw advances the shell by the elapsed seconds, renders it in
 * logical coordinates through the painter, then plays the sound cues the shell queued. Short
 * effects go through a SoundPool, effects that loop from a start point go through PcmEffectLoop,
 * ambience and plain music use MediaPlayer, and rhythm, Beatz2 and Tableturf tracks are
 * StaticMusic buffers decoded on one background thread. Each decode captures a generation counter
 * and posts its result to the main looper, where a stale generation closes the buffer instead of
 * installing it. Touch, key and controller input become shell actions tagged with an owner string,
 * so each press can be paired with its release. close() must be called at the end; it stops the
 * frame loop and releases every player and the loader thread.
 */
package com.dalmefen.retrogames

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Choreographer
import android.view.HapticFeedbackConstants
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import java.util.concurrent.Executors
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

class ArcadeView(
    context: android.content.Context,
    val shell: ArcadeShell
) : View(context) {
    /**
     * Keys every .png at the asset root by its name without the extension, gives the map a 16 MiB
     * budget (16 * 1024 * 1024 bytes) measured by each bitmap's allocationByteCount, and supplies
     * a loader that decodes a single named asset.
     */
    private val images = LoadingAssetMap<Bitmap>(
        context.assets.list("").orEmpty().filter { it.endsWith(".png") }.map { it.removeSuffix(".png") },
        16L * 1024 * 1024,
        { it.allocationByteCount.toLong() }
    ) { name ->
        context.assets.open("$name.png").use {
            // decodeStream returns null for data it cannot decode; error() turns that into an
            // exception that names the asset.
            BitmapFactory.decodeStream(it) ?: error("Invalid image: $name")
        }
    }
    private val painter = AndroidPainter(null, images)
    /**
     * Recomputed by updateViewport; the 400 by 700 logical size applies only until the view has a
     * nonzero size, and left and top are always reset to 0.
     */
    private var scale = 1f
    private var logicalW = 400f
    private var logicalH = 700f
    private var left = 0f
    private var top = 0f
    /**
     * Cleared together with the shell's input state whenever audio stops.
     */
    private val gesturePointers = linkedSetOf<Int>()
    private val touches = mutableMapOf<Int, Action>()
    private val touchOrigins = mutableMapOf<Int, Pair<Float, Float>>()
    /**
     * Last hat direction per axis (-1, 0 or 1), kept so motion() can release the old direction
     * before pressing a new one.
     */
    private var lastHatX = 0
    private var lastHatY = 0
    /**
     * Event time of the last stick-driven menu step, used to space out repeated steps.
     */
    private var lastMenuMotion = 0L
    private var triggerL = false
    private var triggerR = false
    /**
     * Nanosecond time of the previous drawn frame; 0 makes the next frame's dt equal 0 instead of
     * a large jump.
     */
    private var last = 0L
    /**
     * Turning this on clears last and nextFrameAt, so the first frame after a resume draws at once
     * with dt 0; turning it off removes the pending callback and clears frameScheduled so a later
     * scheduleFrame can post again.
     */
    var active = true
        set(value) {
            field = value
            if (value) {
                last = 0L
                nextFrameAt = 0L
                scheduleFrame()
            } else {
                Choreographer.getInstance().removeFrameCallback(frameCallback)
                frameScheduled = false
            }
        }
    /**
     * frameScheduled keeps at most one callback queued, frameTimestamp passes the vsync time to
     * onDraw, and nextFrameAt is the deadline for the next redraw.
     */
    private var frameScheduled = false
    private var frameTimestamp = 0L
    private var nextFrameAt = 0L
    /**
     * Thins vsync callbacks down to the selected rate: the interval is 16,666,667 ns when fps is 0
     * and 33,333,333 ns otherwise, and a callback up to 0.5 ms before the deadline still counts.
     * On a 60 Hz display with the longer interval, every other callback passes.
     */
    private val frameCallback = Choreographer.FrameCallback { time ->
        frameScheduled = false
        if (active) {
            val interval = if (shell.settings.fps == 0) 16_666_667L else 33_333_333L
            if (time + 500_000L >= nextFrameAt) {
                frameTimestamp = time
                invalidate()
                // Within one interval of the deadline, the deadline moves forward by exactly one
                // interval to keep a steady cadence; on the first frame or after falling further
                // behind, it restarts from now, so missed frames are not drawn in a burst.
                nextFrameAt = if (nextFrameAt != 0L && time - nextFrameAt <= interval) {
                    nextFrameAt + interval
                } else {
                    time + interval
                }
            }
            // Reposts even when this callback skipped drawing, so the loop keeps sampling vsync.
            scheduleFrame()
        }
    }
    private val sound = SoundPool.Builder()
        .setMaxStreams(16)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
        )
        .build()
    /**
     * Maps effect id to SoundPool sample id; the sample is playable only once its id is in
     * loadedEffects.
     */
    private val effects = mutableMapOf<Int, Int>()
    private val loadedEffects = mutableSetOf<Int>()
    /**
     * Effect id to the stream that is looping, which lets a stop cue find it.
     */
    private val loopingEffects = mutableMapOf<Int, Int>()
    private val pcmEffectLoops = mutableMapOf<Int, PcmEffectLoop>()
    /**
     * Effect id to the most recent stream of an exclusive effect.
     */
    private val exclusiveEffects = mutableMapOf<Int, Int>()
    /**
     * Each fading PCM loop with its fade runnable, so stopEffectLoops can cancel the fade and
     * close the loop.
     */
    private val fadingPcmEffects = mutableMapOf<PcmEffectLoop, Runnable>()
    /**
     * Keyed by SoundPool stream id; ReleasingEffect checks that it is still the registered entry
     * before each step.
     */
    private val fadingEffects = mutableMapOf<Int, ReleasingEffect>()
    private var music: MediaPlayer? = null
    private var ambience: MediaPlayer? = null
    /**
     * ambienceReady becomes true only after asynchronous preparation; ambienceFailed latches after
     * any failure, so the ambience player is never created again for this view.
     */
    private var ambienceReady = false
    private var ambienceFailed = false
    private var pcmMusic: StaticMusic? = null
    private var musicGame: Game? = null
    private var beatz2Music: StaticMusic? = null
    private var beatz2Game: Beatz2Session? = null
    /**
     * -1 means no Beatz2 track is loaded; the generation changes on every release so pending
     * decodes can tell they are stale.
     */
    private var beatz2Revision = -1
    private var beatz2TrackIndex = -1
    private var beatz2Generation = 0
    private var beatz2Load: java.util.concurrent.Future<*>? = null
    /**
     * Set by the completion listener; it stops restarts and pins the reported position at the
     * track's duration.
     */
    private var musicEnded = false
    private var musicFailed = false
    private var effectOwner: Game? = null
    /**
     * One thread shared by all three decoders, so decodes run one at a time in submission order.
     */
    private val musicLoader = Executors.newSingleThreadExecutor()
    /**
     * Decode results are posted here so that all view state is only changed on the main thread.
     */
    private val musicHandler = Handler(Looper.getMainLooper())
    private var musicGeneration = 0
    private var musicLoad: java.util.concurrent.Future<*>? = null
    private var turfTrack: TableturfMusicTrack? = null
    private var turfMusic: StaticMusic? = null
    private var turfOwner: Any? = null
    private var turfGeneration = 0
    private var turfLoad: java.util.concurrent.Future<*>? = null
    /**
     * Invoked from onDraw when the shell sets calibrateRequested.
     */
    var calibrate: (() -> Unit)? = null

    init {
        // Focus is needed for key events to reach this view.
        isFocusable = true
        isFocusableInTouchMode = true
        requestFocus()
        contentDescription = "${shell.id.title}. Use keyboard, controller, touch, or tilt."
        // SoundPool loads asynchronously; status 0 means success, and only those sample ids are
        // ever played.
        sound.setOnLoadCompleteListener { _, sample, status ->
            if (status == 0) loadedEffects += sample else Log.e("RetroGamesAudio", "Effect $sample failed to load: $status")
        }
        shell.id.effectIds().forEach { effect ->
            try {
                context.assets.openFd(shell.id.effectAsset(effect)).use {
                    // load returns a sample id at once, so it is stored before loading finishes;
                    // playEffect checks loadedEffects before using it.
                    effects[effect] = sound.load(it, 1)
                }
            } catch (error: Exception) {
                Log.e("RetroGamesAudio", "Cannot load ${shell.id.effectAsset(effect)}", error)
            }
        }
    }

    /**
     * Posts a callback only while active and when none is pending, so repeated calls cannot queue
     * duplicates.
     */
    private fun scheduleFrame() {
        if (active && !frameScheduled) {
            frameScheduled = true
            Choreographer.getInstance().postFrameCallback(frameCallback)
        }
    }

    /**
     * A stop cue stops or fades both kinds of loop for the effect and then returns; any other cue
     * starts a PCM loop or a SoundPool stream.
     */
    private fun playEffect(event: SoundCue) {
        if (event.stop) {
            pcmEffectLoops.remove(event.effect)?.let { loop ->
                if (event.fadeFrames == 0) loop.close() else {
                    val start = android.os.SystemClock.uptimeMillis()
                    // fadeFrames are counted at 60 per second: 30 frames gives a 500 ms fade.
                    val duration = event.fadeFrames * 1_000.0 / 60.0
                    // lateinit lets the runnable refer to itself, both to repost and for the
                    // identity check.
                    lateinit var release: Runnable
                    release = Runnable {
                        // Ends the chain once the map no longer holds this runnable for the loop,
                        // such as after stopEffectLoops cleared it.
                        if (fadingPcmEffects[loop] != release) return@Runnable
                        // Fraction of the fade still to go: 250 ms into a 500 ms fade gives 0.5,
                        // so the loop plays at half its gain.
                        val remaining = (1.0 - (android.os.SystemClock.uptimeMillis() - start) / duration)
                            .coerceIn(0.0, 1.0)
                        if (remaining <= 0.0) {
                            loop.close()
                            fadingPcmEffects.remove(loop)
                        } else {
                            loop.setVolume(shell.id.effectGain(event.effect) * remaining.toFloat())
                            postDelayed(release, 16L)
                        }
                    }
                    fadingPcmEffects[loop] = release
                    // The first step runs right away, with remaining at 1, so the fade starts from
                    // full gain.
                    release.run()
                }
            }
        }
        if (event.stop) {
            loopingEffects.remove(event.effect)?.let {
                // With fadeFrames 0 the stream stops at once; otherwise ReleasingEffect is
                // registered under the stream id before its first run.
                if (event.fadeFrames == 0) sound.stop(it) else {
                    ReleasingEffect(it, event.effect, event.fadeFrames, shell.id.effectGain(event.effect))
                        .also { release -> fadingEffects[it] = release }.run()
                }
            }
            return
        }
        // Ignores a loop cue whose effect is already looping, so a cue repeated every frame never
        // stacks extra streams.
        if (event.loop && (loopingEffects.containsKey(event.effect) || pcmEffectLoops.containsKey(event.effect))) return
        // SoundPool can only loop a whole sample, so a loop with a start point in seconds is
        // opened as a PcmEffectLoop instead.
        if (event.loop && event.loopStartSeconds > 0) {
            runCatching {
                PcmEffectLoop.open(
                    context.assets,
                    shell.id.effectAsset(event.effect),
                    event.loopStartSeconds,
                    event.rate,
                    shell.id.effectGain(event.effect)
                )
            }.onSuccess {
                pcmEffectLoops[event.effect] = it
                it.play()
            }.onFailure { Log.e("RetroGamesAudio", "Cannot load effect loop", it) }
            // Returns whether or not the open worked; a failed open only logs.
            return
        }
        // Effects whose load failed or has not finished are skipped without sound.
        val id = effects[event.effect] ?: return
        if (!loadedEffects.contains(id)) return
        val gain = shell.id.effectGain(event.effect)
        // Stops the previous stream of an exclusive effect first, so only one instance plays at a
        // time.
        if (event.exclusive) exclusiveEffects.remove(event.effect)?.let(sound::stop)
        // A loop count of -1 repeats forever and 0 plays once; play returns 0 when no stream
        // started, and such streams are not recorded.
        val stream = sound.play(id, gain, gain, 1, if (event.loop) -1 else 0, event.rate)
        if (event.loop && stream != 0) loopingEffects[event.effect] = stream
        if (event.exclusive && stream != 0) exclusiveEffects[event.effect] = stream
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) = updateViewport()

    /**
     * Skips until the view has a size. Logical size is pixels divided by the shell's scale: 1080
     * by 1920 at scale 2.7 gives 400 by about 711.
     */
    private fun updateViewport() {
        if (width == 0 || height == 0) return
        shell.setRoundDisplay(resources.configuration.isScreenRound)
        scale = shell.presentationScale(width.toFloat(), height.toFloat())
        logicalH = height / scale
        logicalW = width / scale
        left = 0f
        top = 0f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Palette.background)
        // Uses the vsync time when it is newer than the last frame; a redraw caused by input, with
        // no new vsync time, falls back to nanoTime so dt stays positive.
        val time = frameTimestamp.takeIf { it > last } ?: System.nanoTime()
        // Converts nanoseconds to seconds: 33,333,333 ns gives a dt of about 0.0333.
        val dt = if (last == 0L) 0f else ((time - last) / 1_000_000_000.0).toFloat()
        last = time
        // Music state is updated before the shell steps; the Beatz2 pass also runs after the step,
        // so a track or revision change made during the update is handled in the same frame.
        updateMusic()
        if (active) shell.update(dt)
        updateBeatz2Music()
        // The flag is cleared before the callback runs, so a request fires once.
        if (shell.calibrateRequested) {
            shell.calibrateRequested = false
            calibrate?.invoke()
        }
        keepScreenOn = shell.isPlaying || shell.screen == Screen.ONLINE && shell.online.phase == "playing"
        updateViewport()
        // Shell drawing happens in logical units; the translate and scale are undone by restore
        // before any audio work.
        canvas.save()
        canvas.translate(left, top)
        canvas.scale(scale, scale)
        painter.bind(canvas)
        shell.render(painter, logicalW, logicalH)
        canvas.restore()
        // Cues are drained every frame even with sound off, so muted cues are dropped and not
        // played later.
        val events = shell.drainSoundCues()
        // Compares by identity: any change of game object, including to null, stops loops that
        // belong to the previous game.
        if (effectOwner !== shell.game) {
            stopEffectLoops()
            effectOwner = shell.game
        }
        if (shell.settings.sound) events.forEach(::playEffect)
        // Loops cannot outlive active play or the sound setting.
        if (!shell.isPlaying || !shell.settings.sound) stopEffectLoops()
        // Haptic ticks come only from one-shot cues, never from loop starts or stops.
        if (events.any { !it.loop && !it.stop } && shell.settings.haptics) performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
        if (!shell.isPlaying) {
            // Ambience keeps playing on the online screen; everything else pauses outside play.
            if (shell.screen != Screen.ONLINE && ambienceReady) ambience?.takeIf(MediaPlayer::isPlaying)?.pause()
            music?.takeIf(MediaPlayer::isPlaying)?.pause()
            pcmMusic?.pause()
        }
        // Covers redraws triggered by input, when no callback may be pending.
        scheduleFrame()
    }

    /**
     * Ambience runs only for Omok and Cards, while active and playing or on the online screen with
     * sound on. The player is created once and prepared asynchronously, and its prepared listener
     * calls this method again to start playback.
     */
    private fun updateAmbience() {
        val requested = active && (shell.isPlaying || shell.screen == Screen.ONLINE) &&
            shell.settings.sound && shell.id in listOf(GameId.OMOK, GameId.CARDS)
        if (requested && ambience == null && !ambienceFailed) {
            val player = MediaPlayer()
            ambience = player
            try {
                context.assets.openFd("omok-FloralLife.flac").use {
                    player.setDataSource(it.fileDescriptor, it.startOffset, it.length)
                }
                player.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .build()
                )
                player.isLooping = true
                player.setVolume(1f, 1f)
                // The identity check ignores callbacks from a player that has already been
                // replaced or released.
                player.setOnPreparedListener { if (ambience === it) { ambienceReady = true; updateAmbience() } }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // a completion listener.
                player.setOnErrorListener { failed, what, extra ->
                    if (ambience === failed) {
                        ambience = null
                        ambienceReady = false
                        ambienceFailed = true
                        failed.release()
                    }
                    Log.e("RetroGamesAudio", "Omok ambience failed: $what/$extra")
                    true
                }
                player.prepareAsync()
            } catch (error: Exception) {
                player.release()
                ambience = null
                ambienceFailed = true
                Log.e("RetroGamesAudio", "Cannot load Omok ambience", error)
            }
        }
        // start and pause are called only on a state change and only after preparation.
        ambience?.takeIf { ambienceReady }?.let { player ->
            if (requested && !player.isPlaying) player.start()
            else if (!requested && player.isPlaying) player.pause()
        }
    }

    /**
     * A rhythm game with an original track gets a StaticMusic buffer decoded in the background,
     * and the game follows its frames and spectrum; without one, a MediaPlayer is prepared on this
     * thread and the game follows its position in seconds.
     */
    private fun updateMusic() {
        updateAmbience()
        updateTableturfMusic()
        updateBeatz2Music()
        val rhythm = shell.rhythmGame
        // With sound off, a BeatzGame is also detached from both playback and spectrum before the
        // music pauses.
        if (rhythm == null || !shell.isPlaying || !shell.settings.sound) {
            if (!shell.settings.sound) {
                shell.rhythmGame?.apply { followPlayback(null); followSpectrum(null) }
            }
            music?.takeIf { it.isPlaying }?.pause()
            pcmMusic?.pause()
            return
        }
        // Compares by identity: a new rhythm game detaches the old one, releases its audio and
        // clears both flags before loading.
        if (musicGame !== rhythm) {
            (musicGame as? BeatzGame)?.apply { followPlayback(null); followSpectrum(null) }
            releaseMusic()
            musicEnded = false
            musicFailed = false
            musicGame = rhythm
            rhythm.originalTrack?.let { track ->
                rhythm.followPlaybackFrames { pcmMusic?.frames() }
                rhythm.followSpectrum { frame -> pcmMusic?.spectrum(frame) ?: FloatArray(16) }
                // releaseMusic bumps musicGeneration, so a decode that finishes after a switch
                // closes its buffer instead of installing it.
                val generation = musicGeneration
                musicLoad = musicLoader.submit {
                    try {
                        val decoded = StaticMusic.open(
                            context.assets,
                            rhythm.musicAsset,
                            track.sampleRate,
                            track.frames,
                            rhythm.audioLoopStartFrame ?: -1,
                            true
                        )
                        musicHandler.post {
                            if (generation != musicGeneration) decoded.close() else pcmMusic = decoded
                        }
                    } catch (error: Exception) {
                        // A failure that is still current pauses the shell and tells the player,
                        // since playback cannot continue without music.
                        musicHandler.post {
                            if (generation == musicGeneration) {
                                musicFailed = true
                                rhythm.followPlayback(null)
                                shell.pause()
                                shell.message("Music could not load. Playback is unavailable.")
                                Log.e("RetroGamesAudio", "Cannot decode ${rhythm.musicAsset}", error)
                            }
                        }
                    }
                }
            } ?: run {
                val player = MediaPlayer()
                try {
                    context.assets.openFd(rhythm.musicAsset).use {
                        player.setDataSource(it.fileDescriptor, it.startOffset, it.length)
                    }
                    player.setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_GAME)
                            .build()
                    )
                    player.prepare()
                    // originalTrack is always null in this branch, so both channels get 0.45.
                    player.setVolume(if (rhythm.originalTrack == null) .45f else 1f, if (rhythm.originalTrack == null) .45f else 1f)
                    music = player
                    player.setOnCompletionListener { if (music === it) musicEnded = true }
                    player.setOnErrorListener { failed, what, extra ->
                        if (music === failed) {
                            rhythm.followPlayback(null)
                            music = null
                            failed.release()
                        }
                        Log.e("RetroGamesAudio", "Playback failed: $what/$extra")
                        true
                    }
                } catch (error: Exception) {
                    // Leaves music null while musicGame stays set, so the load is not tried again
                    // until the rhythm game changes.
                    player.release()
                    Log.e("RetroGamesAudio", "Cannot load ${rhythm.musicAsset}", error)
                }
            }
        }
        // The followers are installed again every frame, and the game's songFrame is passed to
        // resume; after a decode failure the buffer is left alone.
        if (rhythm.originalTrack != null) {
            if (!musicFailed) {
                rhythm.followPlaybackFrames { pcmMusic?.frames() }
                rhythm.followSpectrum { frame -> pcmMusic?.spectrum(frame) ?: FloatArray(16) }
                pcmMusic?.resume(rhythm.songFrame)
            }
            return
        }
        music?.let { player ->
            if (!player.isPlaying && !musicEnded && rhythm.songTime * 1_000 < player.duration) {
                if (rhythm.songTime * 1_000 - player.currentPosition > 2) {
                    player.seekTo((rhythm.songTime * 1_000).toLong(), MediaPlayer.SEEK_CLOSEST)
                }
                player.start()
            }
            rhythm.followPlayback {
                // After completion the duration is reported, so the game's clock does not jump
                // backwards.
                val position = if (musicEnded) player.duration else player.currentPosition
                position / 1_000f
            }
        }
    }

    /**
     * The buffer belongs to the current Beatz2Session; leaving that game releases it.
     */
    private fun updateBeatz2Music() {
        val session = shell.game as? Beatz2Session
        if (session == null) {
            if (beatz2Game != null) releaseBeatz2Music()
            return
        }
        // Same session and track with a new revision: the loaded buffer is rewound in place rather
        // than decoded again.
        if (beatz2Game === session && beatz2TrackIndex == session.musicTrack.index &&
            beatz2Revision != session.musicRevision
        ) {
            beatz2Revision = session.musicRevision
            beatz2Music?.rewind()
        }
        // A different session, or a revision change that came with a different track index,
        // releases the buffer and decodes the session's current track.
        if (beatz2Game !== session || beatz2Revision != session.musicRevision) {
            releaseBeatz2Music()
            beatz2Game = session
            beatz2Revision = session.musicRevision
            beatz2TrackIndex = session.musicTrack.index
            session.followPlaybackFrames { beatz2Music?.frames() }
            val request = session.musicTrack
            val generation = beatz2Generation
            beatz2Load = musicLoader.submit {
                try {
                    val decoded = StaticMusic.open(
                        context.assets,
                        request.asset,
                        request.sampleRate,
                        request.frames,
                        request.loopStart
                    )
                    musicHandler.post {
                        // The result is dropped if the view released since, the game changed, or
                        // the session moved to another track.
                        if (generation != beatz2Generation || shell.game !== session ||
                            session.musicTrack.index != request.index
                        ) decoded.close() else beatz2Music = decoded
                    }
                } catch (error: Exception) {
                    musicHandler.post {
                        if (generation == beatz2Generation && shell.game === session &&
                            session.musicTrack.index == request.index
                        ) {
                            shell.pause()
                            shell.message("Music could not load. Playback is unavailable.")
                            Log.e("RetroGamesAudio", "Cannot decode ${request.asset}", error)
                        }
                    }
                }
            }
        }
        // The follower is reattached every frame and reads beatz2Music when called.
        session.followPlaybackFrames { beatz2Music?.frames() }
        beatz2Music?.let { music ->
            music.setVolume(if (shell.settings.sound) 0.8f else 0f)
            if (active && shell.isPlaying && session.musicPlaying) music.resume(0L)
            else music.pause()
        }
    }

    private fun releaseBeatz2Music() {
        // The generation is bumped first, so results already posted by in-flight decodes are
        // discarded; -1 ids force a reload on the next pass.
        beatz2Generation++
        beatz2Load?.cancel(true)
        beatz2Load = null
        beatz2Music?.close()
        beatz2Music = null
        beatz2Game = null
        beatz2Revision = -1
        beatz2TrackIndex = -1
    }

    private fun releaseMusic() {
        // Same pattern as the Beatz2 release: the generation bump invalidates pending decodes, and
        // the load is cancelled with interruption.
        musicGeneration++
        musicLoad?.cancel(true)
        musicLoad = null
        music?.release()
        music = null
        pcmMusic?.close()
        pcmMusic = null
    }

    /**
     * The owner is the online session on the online Tableturf screen and the current game
     * otherwise; the track comes from the online room, the Tableturf game, or
     * OriginalRaidersMusic. Hidden screens, sound off or no track only pause the buffer, so
     * returning later resumes it without decoding again.
     */
    private fun updateTableturfMusic() {
        val realTurf = shell.game as? TableturfGame
        val onlineTurf = shell.screen == Screen.ONLINE && shell.id == GameId.TABLETURF
        val visible = shell.screen == Screen.PLAY || shell.screen == Screen.RESULT || onlineTurf
        val owner = if (onlineTurf) shell.online else shell.game
        val track = if (onlineTurf) {
            OnlineFeedback.tableturfMusic(shell.online.room)
        } else {
            realTurf?.musicTrack ?: OriginalRaidersMusic.track(shell.game)
        }
        if (!active || !visible || !shell.settings.sound || track == null) {
            turfMusic?.pause()
            return
        }
        // The owner is compared by identity and the track with equals; either change reloads.
        if (turfOwner !== owner || turfTrack != track) {
            releaseTableturfMusic()
            turfOwner = owner
            turfTrack = track
            (owner as? JugglingGame)?.followPlaybackFrames {
                // Returns null once this view has switched to another owner, so a stale juggling
                // game stops reading this buffer.
                takeIf { turfOwner === owner }?.turfMusic?.frames()
            }
            val generation = turfGeneration
            turfLoad = musicLoader.submit {
                try {
                    val decoded = StaticMusic.open(
                        context.assets,
                        track.asset,
                        track.sampleRate,
                        track.frames,
                        track.loopStartFrame
                    )
                    musicHandler.post {
                        if (generation != turfGeneration) decoded.close() else turfMusic = decoded
                    }
                } catch (error: Exception) {
                    musicHandler.post {
                        if (generation == turfGeneration) {
                            shell.message("Music could not load.")
                            Log.e("RetroGamesAudio", "Cannot decode ${track.asset}", error)
                        }
                    }
                }
            }
        }
        // Called every frame while music is wanted; it has no effect until the decoded buffer has
        // been installed.
        turfMusic?.resume(0)
    }

    private fun releaseTableturfMusic() {
        turfGeneration++
        turfLoad?.cancel(true)
        turfLoad = null
        turfMusic?.close()
        turfMusic = null
        turfTrack = null
        turfOwner = null
    }

    /**
     * Fades one SoundPool stream over frames at 60 per second, from gain down to zero, and then
     * stops it.
     */
    private inner class ReleasingEffect(
        val stream: Int,
        val effect: Int,
        val frames: Int,
        val gain: Float
    ) : Runnable {
        val started = android.os.SystemClock.uptimeMillis()
        val durationMillis = frames * 1_000.0 / 60.0
        var level = gain
        override fun run() {
            // A newer fade or a cleared map for this stream ends the chain.
            if (fadingEffects[stream] !== this) return
            val remaining = (1.0 - (android.os.SystemClock.uptimeMillis() - started) / durationMillis).coerceIn(0.0, 1.0)
            level = gain * remaining.toFloat()
            if (remaining <= 0.0) {
                sound.stop(stream)
                fadingEffects.remove(stream)
            } else {
                sound.setVolume(stream, level, level)
                // The next step waits for the time left, clamped to 1 to 16 ms. Example: a 6-frame
                // fade is 100 ms; with 5 ms left the delay is 5 ms, so the last step falls near
                // the end.
                postDelayed(this, kotlin.math.ceil(durationMillis * remaining).toLong().coerceAtLeast(1L).coerceAtMost(16L))
            }
        }
    }

    /**
     * Removes pending fade callbacks before closing or stopping their targets, so no fade step
     * runs on a closed loop.
     */
    private fun stopEffectLoops() {
        loopingEffects.values.forEach(sound::stop)
        loopingEffects.clear()
        pcmEffectLoops.values.forEach(PcmEffectLoop::close)
        pcmEffectLoops.clear()
        exclusiveEffects.values.forEach(sound::stop)
        exclusiveEffects.clear()
        fadingPcmEffects.forEach { (effect, release) ->
            removeCallbacks(release)
            effect.close()
        }
        fadingPcmEffects.clear()
        fadingEffects.values.forEach { effect ->
            removeCallbacks(effect)
            sound.stop(effect.stream)
        }
        fadingEffects.clear()
    }

    /**
     * Pauses all audio rather than releasing it, resets last so the next dt is 0, and clears
     * touch, gesture and input state so no press stays held.
     */
    fun stopAudio() {
        stopEffectLoops()
        // autoPause pauses every active SoundPool stream at once.
        sound.autoPause()
        beatz2Music?.pause()
        turfMusic?.pause()
        if (ambienceReady) ambience?.takeIf(MediaPlayer::isPlaying)?.pause()
        music?.takeIf(MediaPlayer::isPlaying)?.pause()
        pcmMusic?.pause()
        last = 0L
        shell.cancelGestures()
        gesturePointers.clear()
        touches.clear()
        touchOrigins.clear()
        shell.resetInput()
    }

    /**
     * active is set to false first, which stops the frame loop; the loader is then interrupted and
     * the SoundPool released, so the view cannot play audio afterwards.
     */
    fun close() {
        active = false
        stopEffectLoops()
        ambience?.release()
        ambience = null
        ambienceReady = false
        releaseTableturfMusic()
        releaseBeatz2Music()
        releaseMusic()
        musicLoader.shutdownNow()
        sound.release()
        images.clearCache()
    }

    /**
     * Calls through for accessibility and always reports the click as handled.
     */
    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    /**
     * When the shell reserves a drag at the touch point, the parent is stopped from intercepting
     * the gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN &&
            shell.reservesWearDrag(event.x, event.y, width.toFloat(), height.toFloat(), resources.configuration.isScreenRound)
        ) parent?.requestDisallowInterceptTouchEvent(true)
        // Turns pixels into logical units: x 540 at scale 2.7 is 200.
        fun point(index: Int) =
            ((event.getX(index) - left) / scale) to ((event.getY(index) - top) / scale)
        val index = event.actionIndex
        val id = event.getPointerId(index)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                // A secondary button, such as a right mouse button, is passed to the shell as a
                // flag.
                point(index).let { (x, y) -> shell.pointerDown(id, x, y, event.buttonState and MotionEvent.BUTTON_SECONDARY != 0) }
            }
            MotionEvent.ACTION_MOVE -> {
                // MOVE events report every pointer, so each one is forwarded with its own id.
                repeat(event.pointerCount) { moving ->
                    point(moving).let { (x, y) -> shell.pointerMove(event.getPointerId(moving), x, y) }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                point(index).let { (x, y) -> shell.pointerUp(id, x, y) }
                performClick()
            }
            MotionEvent.ACTION_CANCEL -> {
                shell.cancelGestures()
                shell.resetInput()
            }
        }
        invalidate()
        return true
    }

    fun key(event: KeyEvent): Boolean {
        val action = when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W -> Action.UP
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S -> Action.DOWN
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A -> Action.LEFT
            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D -> Action.RIGHT
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_BUTTON_A -> Action.A
            // In Beatz2 the second trigger keys map to ZR and SELECT maps to MODE.
            KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_BUTTON_R2 -> if (shell.id == GameId.BEATZ2) Action.ZR else Action.R
            KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_BUTTON_R1 -> Action.R
            KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_L -> {
                shell.input.rightX = if (event.action == KeyEvent.ACTION_UP) 0f
                else if (event.keyCode == KeyEvent.KEYCODE_I) -1f else 1f
                return true
            }
            KeyEvent.KEYCODE_J, KeyEvent.KEYCODE_BUTTON_B -> Action.B
            KeyEvent.KEYCODE_K, KeyEvent.KEYCODE_BUTTON_X -> Action.X
            KeyEvent.KEYCODE_M -> Action.MODE
            KeyEvent.KEYCODE_P, KeyEvent.KEYCODE_BUTTON_START -> Action.START
            KeyEvent.KEYCODE_Q, KeyEvent.KEYCODE_BUTTON_L1 -> Action.L
            KeyEvent.KEYCODE_U, KeyEvent.KEYCODE_BUTTON_Y -> Action.Y
            KeyEvent.KEYCODE_Z, KeyEvent.KEYCODE_BUTTON_L2 -> if (shell.id == GameId.BEATZ2) Action.ZL else Action.L
            KeyEvent.KEYCODE_BUTTON_SELECT -> if (shell.id == GameId.BEATZ2) Action.MODE else Action.BACK
            KeyEvent.KEYCODE_ESCAPE -> Action.BACK
            else -> return false
        }
        // Keyed by device and key code, so the same action held on two keys is released
        // separately.
        val owner = "key:${event.deviceId}:${event.keyCode}"
        when {
            event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0 -> {
                // Auto-repeats are ignored; Space and D-pad center always go to press, and other
                // keys try the drum first.
                if (event.keyCode in listOf(KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_DPAD_CENTER) || !shell.pressDrum(action, owner)) shell.press(action, owner)
            }
            event.action == KeyEvent.ACTION_UP -> if (!shell.releaseDrum(action, owner)) shell.release(action, owner)
        }
        invalidate()
        return true
    }

    /**
     * A mouse wheel steps the menu, a rotary encoder taps LEFT or RIGHT, and joystick events
     * update the sticks, the hat and the triggers; other sources return false.
     */
    fun motion(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_SCROLL && !event.isFromSource(InputDevice.SOURCE_ROTARY_ENCODER)) {
            val scroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL)
            if (scroll != 0f) {
                // Negative vertical scroll steps forward by 1 and positive scroll steps back.
                shell.scrollMenu(if (scroll < 0f) 1 else -1)
                invalidate()
                return true
            }
        }
        if (event.isFromSource(InputDevice.SOURCE_ROTARY_ENCODER) && event.action == MotionEvent.ACTION_SCROLL) {
            val action = if (event.getAxisValue(MotionEvent.AXIS_SCROLL) > 0f) Action.LEFT else Action.RIGHT
            shell.press(action)
            shell.release(action)
            return true
        }
        if (!event.isFromSource(InputDevice.SOURCE_JOYSTICK)) return false
        fun axis(name: Int): Float {
            val value = event.getAxisValue(name)
            // Values within the device's flat range, or within 0.12 if it reports none, become 0:
            // with flat 0.1, a reading of 0.08 gives 0.
            val threshold = event.device?.getMotionRange(name, event.source)?.flat ?: 0.12f
            return if (kotlin.math.abs(value) > threshold) value else 0f
        }
        shell.input.stickX = axis(MotionEvent.AXIS_X)
        shell.input.stickY = axis(MotionEvent.AXIS_Y)
        // Uses AXIS_Z when it is outside the dead zone and falls back to AXIS_RX.
        shell.input.rightX = axis(MotionEvent.AXIS_Z).takeIf { it != 0f } ?: axis(MotionEvent.AXIS_RX)
        val hatX = axis(MotionEvent.AXIS_HAT_X).toInt()
        val hatY = axis(MotionEvent.AXIS_HAT_Y).toInt()
        val hatOwner = "hat:${event.deviceId}"
        // Edge-triggered: moving the hat from -1 to 1 releases LEFT and then presses RIGHT.
        if (hatX != lastHatX) {
            if (lastHatX != 0) releaseHardware(if (lastHatX < 0) Action.LEFT else Action.RIGHT, hatOwner)
            if (hatX != 0) pressHardware(if (hatX < 0) Action.LEFT else Action.RIGHT, hatOwner)
            lastHatX = hatX
        }
        if (hatY != lastHatY) {
            if (lastHatY != 0) releaseHardware(if (lastHatY < 0) Action.UP else Action.DOWN, hatOwner)
            if (hatY != 0) pressHardware(if (hatY < 0) Action.UP else Action.DOWN, hatOwner)
            lastHatY = hatY
        }
        // Treats either analog pair as a digital trigger above half travel, pressing or releasing
        // only on a change.
        val nextL = maxOf(axis(MotionEvent.AXIS_LTRIGGER), axis(MotionEvent.AXIS_BRAKE)) > .5f
        val nextR = maxOf(axis(MotionEvent.AXIS_RTRIGGER), axis(MotionEvent.AXIS_GAS)) > .5f
        val leftTrigger = if (shell.id == GameId.BEATZ2) Action.ZL else Action.L
        val rightTrigger = if (shell.id == GameId.BEATZ2) Action.ZR else Action.R
        if (nextL != triggerL) {
            if (nextL) pressHardware(leftTrigger, "trigger:${event.deviceId}") else releaseHardware(leftTrigger, "trigger:${event.deviceId}")
            triggerL = nextL
        }
        if (nextR != triggerR) {
            if (nextR) pressHardware(rightTrigger, "trigger:${event.deviceId}") else releaseHardware(rightTrigger, "trigger:${event.deviceId}")
            triggerR = nextR
        }
        // Outside play, a stick tilted beyond 0.6 steps the menu UP when either axis is below -0.6
        // and DOWN otherwise, but only after 180 ms since the gesture began and more than 220 ms
        // since the last step.
        if (!shell.isPlaying && !shell.handlesRaidersMenuDirections && shell.initialsEditor == null &&
            (kotlin.math.abs(shell.input.stickY) > .6f || kotlin.math.abs(shell.input.stickX) > .6f)
        ) {
            val action = if (shell.input.stickY < -0.6 || shell.input.stickX < -0.6) Action.UP else Action.DOWN
            if (event.eventTime - event.downTime > 180 && kotlin.math.abs(lastMenuMotion - event.eventTime) > 220) {
                shell.press(action)
                lastMenuMotion = event.eventTime
            }
        }
        return true
    }

    /**
     * The drum gets the release first, and the plain release runs only when the drum does not take
     * it.
     */
    private fun releaseHardware(action: Action, owner: String) {
        if (!shell.releaseDrum(action, owner)) shell.release(action, owner)
    }

    /**
     * The drum gets the press first, and the plain press runs only when the drum does not take it.
     */
    private fun pressHardware(action: Action, owner: String) {
        if (!shell.pressDrum(action, owner)) shell.press(action, owner)
    }
}
