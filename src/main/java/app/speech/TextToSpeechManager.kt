package app.speech

import app.util.LogUtil
import kotlinx.coroutines.Dispatchers
import com.microsoft.cognitiveservices.speech.ResultReason
import com.microsoft.cognitiveservices.speech.SpeechConfig
import com.microsoft.cognitiveservices.speech.SpeechSynthesizer
import com.microsoft.cognitiveservices.speech.audio.AudioConfig
import com.dalrifen.hellochat.bean.VoiceConfig
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.Semaphore
import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TextToSpeechManager (
    token: String,
    region: String,
    private val streaming: Boolean,
) {

    private var stopped:Boolean = false;
    private var finishReceived: Boolean = false;
    private var onFinish: Runnable? = null;
    private val executor = Executors.newSingleThreadExecutor()
    private var pendingString: String = ""
    private val lock = ReentrantLock()
    private val textAvailable = Semaphore(0)

    var voiceConfig: VoiceConfig? = null

    private val synthesizer: SpeechSynthesizer

    private var loopJob: Job? = null
    private var stopFuture: Future<Void>? = null

    /**
     * With streaming on, a loop drains pendingString one batch at a time; chunks that arrive while
     * a batch is being spoken are joined and spoken together as the next batch.
     */
    init {
        val speechConfig = SpeechConfig.fromAuthorizationToken(token, region)
        val audioOutput = AudioConfig.fromDefaultSpeakerOutput()
        synthesizer = SpeechSynthesizer(speechConfig, audioOutput)
        if (streaming) {
            loopJob = GlobalScope.launch(Dispatchers.IO) {
                while (!stopped) {
                    // The lock is held across the emptiness check, so every branch must release
                    // it; the finish branch keeps holding it because stop() ends the loop.
                    lock.lock()
                    if (!pendingString.isEmpty()) {
                        LogUtil.debug("TextToSpeechManager", "speak $pendingString")
                        // Take the text and clear it while still locked, so speak() restarts the
                        // buffer and releases a new permit for the next chunk.
                        val toSpeak = pendingString
                        pendingString = ""
                        lock.unlock()
                        val ssml = voiceConfig?.
                                        generateSSML(toSpeak) ?: toSpeak
                        // SpeakSsml blocks until this batch is done, and more text can pile up in
                        // pendingString meanwhile.
                        val res = synthesizer.SpeakSsml(ssml)
                        LogUtil.debug("TextToSpeechManager", res.reason.toString())

                    } else {
                        if (finishReceived) {
                            // nothing left after the finish signal: speak a final mark, then shut down
                            val res = synthesizer.SpeakText("\u3002")
                            if (res.reason == ResultReason.SynthesizingAudioCompleted) {
                                // onFinish runs only when the closing mark finished synthesizing;
                                // a cancelled or failed result skips it but still stops.
                                onFinish?.run()
                                LogUtil.debug("TextToSpeechManager", "speech really finish")
                            }
                            stop()
                        } else {
                            lock.unlock()
                            // Wait until speak() adds text to an empty buffer or signalFinish()
                            // fires, so the loop does not spin while idle.
                            textAvailable.acquire()
                        }
                    }
                }
                // Only the loop speaks, so once it has ended it closes the synthesizer and its
                // configs, after the stop that stop() started on it is done; a failed stop is
                // dropped, as before.
                synchronized(this@TextToSpeechManager) {
                    runCatching { stopFuture?.get() }
                    synthesizer.close()
                    audioOutput.close()
                    speechConfig.close()
                }
            }
        }
    }

    fun signalFinish(onFinish: Runnable?) {
        LogUtil.debug("TextToSpeechManager", "receive finish signal, pendingString: $pendingString")
        // Queued behind the speak() tasks already submitted, so their text is in the buffer before
        // the loop can see finishReceived.
        executor.submit {
            finishReceived = true;
            this.onFinish = onFinish;
            // Wakes the loop if it is waiting, so it can see finishReceived and shut down once the
            // buffer is empty.
            textAvailable.release()
        }
    }

    fun speak(input: String, shouldSpeak: Boolean, onSpeechStart: Runnable?) {
        // The single-thread executor keeps chunks in the order speak() was called, and
        // onSpeechStart runs before the text is queued.
        executor.submit {
            onSpeechStart?.run()
            if (shouldSpeak) {
                lock.lock()
                val cleanString = removeEmoji(input)
                // A permit is released only on the empty-to-filled change; appending to text
                // already waiting needs no extra wake-up.
                if (pendingString.isEmpty()) {
                    pendingString = cleanString
                    textAvailable.release()
                } else {
                    pendingString += cleanString
                }
                lock.unlock()
            }
            LogUtil.debug("TextToSpeechManager", "putString: $input, pendingString: $pendingString")
        }
    }

    fun removeEmoji(input: String): String {
        // Drops characters in these supplementary-plane ranges, so such symbols are not read
        // aloud.
        return Regex("[\\x{1F600}-\\x{1F64F}]|[\\x{1F300}-\\x{1F5FF}]|[\\x{1F680}-\\x{1F6FF}]|[\\x{1F700}-\\x{1F77F}]|[\\x{1F780}-\\x{1F7FF}]|[\\x{1F800}-\\x{1F8FF}]|[\\x{1F900}-\\x{1F9FF}]|[\\x{1FA00}-\\x{1FA6F}]|[\\x{1FA70}-\\x{1FAFF}]|[\\x{1FAB0}-\\x{1FABF}]|[\\x{1FAC0}-\\x{1FAFF}]|[\\x{1FB00}-\\x{1FBFF}]|[\\x{1FC00}-\\x{1FCFF}]|[\\x{1FD00}-\\x{1FDFF}]|[\\x{1FE00}-\\x{1FE0F}]|[\\x{1FE10}-\\x{1FE1F}]|[\\x{1FE30}-\\x{1FE4F}]|[\\x{1FE50}-\\x{1FE6F}]|[\\x{1FE70}-\\x{1FEFF}]|[\\x{1FF00}-\\x{1FFEF}]|[\\x{1F004}-\\x{1F0CF}]|[\\x{1F170}-\\x{1F251}]")
            .replace(input, "")
    }

    /**
     * Sets the flag, cancels the loop and drops queued speak() tasks, then halts audio that is
     * playing.
     * Last it wakes a loop that waits for text, so the loop sees the flag and ends. Only the first
     * call acts, as the ended loop closes the synthesizer.
     */
    @Synchronized
    fun stop() {
        if (stopped) return
        stopped = true;
        loopJob?.cancel();
        executor.shutdownNow()
        stopFuture = synthesizer.StopSpeakingAsync()
        textAvailable.release()
    }

}
