/*
 * Runs a foreground Android service that drives a voice chat loop: it listens through
 * AzureSpeechManager, sends recognised or typed text to a chat backend, and stores, plays or
 * speaks the reply. Input arrives as EventBus events (SpeechResult, ApiAzureToken) or as direct
 * calls, and the work runs on IO coroutines. Results are written through DBAdapter, and progress
 * goes out as ChatTaskMessage events. An atomic state value read on every path records the phase:
 * 1 while listening, 2 while a request awaits its reply, 3 while a reply plays, and 0 otherwise.
 * Late callbacks are dropped when their prompt no longer equals currentSpeech or the state has
 * left 2.
 */
package com.dalrifen.hellochat.azure

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import android.text.TextUtils
import api.ApiClient
import api.BaseCallback
import api.StreamChatApi
import app.db.DBAdapter
import app.message.Message
import app.speech.AzureSpeechManager
import app.speech.SpeechResult
import app.speech.TextToSpeechManager
import app.util.SharedPrefs
import app.util.AppInitializer
import app.util.LogUtil
import app.util.UIUtils
import com.dalrifen.hellochat.MainApp
import com.dalrifen.hellochat.R
import com.dalrifen.hellochat.bean.ApiAskResult
import com.dalrifen.hellochat.bean.ApiAzureToken
import com.dalrifen.hellochat.bean.SubmitImageResult
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.catch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * dbAdapter is only set in onCreate, so calls made before it run skip every database step through
 * the null-safe calls.
 */
class SpeechRecognitionService : Service() {

    private val binder = LocalBinder()
    /**
     * The phase shared by coroutines on different threads. tryListenSpeech sets 1, requestForAsk
     * sets 2, the reply paths set 3, and cancelAllTask or a failure sets 0.
     */
    private val state = AtomicInteger(0)
    private var dbAdapter: DBAdapter? = null
    private var speaker: TextToSpeechManager? = null
    private var streamJob: Job? = null
    /**
     * Holds the id of the looping wait sound returned by playSoundWithLoop, and -1 when no such
     * sound is playing.
     */
    private var requestId = -1
    /**
     * Uptime of the last cancelAllTask. onAzureTokenChange passes it to token.isCanceled, so a
     * token answer can be weighed against a later cancel.
     */
    private val lastRequestTime = AtomicLong(0)
    /**
     * Prompt of the request in flight. It is cleared on cancel, so stream chunks and callbacks
     * tied to an older prompt fail the equality check and do nothing.
     */
    private var currentSpeech: String? = null
    private val askApi = StreamChatApi()

    companion object

    /**
     * 可直接调用的异步取消方法。
     */
    fun cancelAllTaskAsync() {
        // cancelAllTask is a suspend function, so this wrapper gives non-coroutine callers a way
        // to start it on an IO coroutine without waiting.
        GlobalScope.launch(Dispatchers.IO) { cancelAllTask() }
    }


    inner class LocalBinder : Binder() {
        fun getService(): SpeechRecognitionService {
            return this@SpeechRecognitionService
        }
    }

    /**
     * Undoes whichever phase is active, then resets the state to 0. currentSpeech and
     * lastRequestTime change first, so work still in flight sees the cancel even before the branch
     * below runs.
     */
    suspend fun cancelAllTask() {
        currentSpeech = null
        lastRequestTime.set(SystemClock.uptimeMillis())
        when (state.get()) {
            // Waiting for a reply: stops the wait sound and removes the pending completion row
            // that requestForAsk inserted.
            2 -> {
                cancelTimeout()
                dbAdapter?.removeCompletion()
                EventBus.getDefault().post(ChatTaskMessage.FACTORY.createText(false, true))
            }
            // Playing a reply: stops the stream, the TTS speaker and any reply audio, then reports
            // the task as started again.
            3 -> {
                // Stop the stream job if running
                streamJob?.cancel()
                speaker?.stop()
                AppInitializer.stopReply()
                EventBus.getDefault().post(ChatTaskMessage.FACTORY.createStarted())
            }
            1 -> {
                stopListening()
                EventBus.getDefault().post(ChatTaskMessage.FACTORY.createText(false, true))
            }
        }
        // Reached from every branch, including state 0 where nothing else is done.
        state.set(0)
    }

    /**
     * Recognition failed: plays the fail sound, goes idle, and puts the recognizer back into
     * keyword listening.
     */
    private fun handleFailSpeech(reason: String) {
        LogUtil.info("SpeechRecognitionService", "handleFailSpeech, reason:$reason")
        AppInitializer.playSound(R.raw.fail_sound)
        state.set(0)
        EventBus.getDefault().post(ChatTaskMessage.FACTORY.createText(false, true))
        stopRecognition()
    }

    /**
     * 处理键盘输入：直接当作文本提交
     */
    fun handleKeyboardInput(speechResult: String) {
        // Passing hasCache as true marks typed text. No wait sound plays, the stream type is
        // "text", and listening does not resume after the reply.
        GlobalScope.launch(Dispatchers.IO) {
            requestForAsk(speechResult, true)
        }
    }

    /**
     * Picks the message that decides between the image and text paths. Typed input checks
     * messages[0]. Voice input checks messages[1] when there are at least two messages, and checks
     * none otherwise. For example, voice input with three stored messages of which messages[1] has
     * type 1 goes to submitImage.
     */
    private suspend fun requestForAsk(speechResult: String, hasCache: Boolean) {
        if (TextUtils.isEmpty(speechResult)) {
            return
        }
        val message: Message?
        val messages = dbAdapter?.getMessages()
        val hasImage: Boolean
        if (messages != null && messages.isNotEmpty()) {
            message = if (hasCache || messages.size <= 1) {
                if (hasCache) {
                    messages[0]
                } else {
                    null
                }
            } else {
                messages[1]
            }
            hasImage = message?.type == 1
        } else {
            message = null
            hasImage = false
        }
        // The prompt is stored and the UI refreshed before any network call, so the user's text
        // appears even if the request fails.
        dbAdapter?.addSpeechFinalResult(speechResult)
        EventBus.getDefault().post(ChatTaskMessage.FACTORY.createText(false, true))
        // Stops any earlier wait sound before a new one may start, so only the latest requestId is
        // held.
        cancelTimeout()
        if (!hasCache) {
            LogUtil.info("SpeechRecognitionService", "askV2, SoundPlayer play waiting, prompt: $speechResult")
            requestId = AppInitializer.playSoundWithLoop(R.raw.wait_sound, false)
        }
        // State 2 and currentSpeech are set before any request starts, because the stream and
        // callbacks check both on arrival.
        state.set(2)
        currentSpeech = speechResult
        if (hasImage) {
            // A message without imageUri is parsed from an empty string.
            val b64 = UIUtils.compressImageAndReturnBase64(Uri.parse(message?.imageUri ?: ""))
            submitImage(speechResult, b64, hasCache)
        } else {
            // 使用流式接口
            dbAdapter?.insertPendingCompletion()
            EventBus.getDefault().post(ChatTaskMessage.FACTORY.createText(false, true))
            val sessionId = SharedPrefs.getMyAppId()
            val type = if (hasCache) "text" else "audio"
            currentSpeech = speechResult
            LogUtil.info("SpeechRecognitionService", "ask Stream, speechResult: $speechResult")

            // 启动流式调用
            streamJob = GlobalScope.launch(Dispatchers.IO) {
                askApi.requestChatStream(
                    sessionId = sessionId ?: "",
                    userId = MainApp.getInstance().userId,
                    prompt = speechResult,
                    type = type
                )
                    .catch {
                        LogUtil.info("SpeechRecognitionService", "ask Stream, stream error: ${it.message}")
                        // A reply still awaited fails as a failed ask does, and voice input
                        // listens again.
                        if (TextUtils.equals(currentSpeech, speechResult) && state.get() == 2) {
                            AskResultCallback(speechResult, hasCache).handleError("network", it.message ?: "")
                            if (!hasCache) tryListenSpeech()
                        }
                    }
                    .cancellable()
                    .collect { chunk: Any? ->
                        when (chunk) {
                            is ApiAskResult -> {
                                LogUtil.info("SpeechRecognitionService", "ask Stream, ApiAskResult: $chunk")
                                // A chunk for a prompt that was cancelled or replaced stops
                                // collection of this stream.
                                if (!TextUtils.equals(currentSpeech, speechResult) || state.get() != 2) {
                                    currentCoroutineContext().cancel()
                                } else {
                                    cancelTimeout()
                                    MainApp.getInstance().updateTokenUsage(chunk.tokenUsed, chunk.tokenQuota)
                                    // A voice request whose chunk carries a groan URL plays that
                                    // audio and returns to keyword listening. No speaker is
                                    // created, so later text chunks are appended to the reply
                                    // straight away.
                                    if (!hasCache && !chunk.groanUrl.isNullOrEmpty()) {
                                        AppInitializer.playReply(null, chunk.groanUrl, true)
                                        stopRecognition()
                                        state.set(3)
                                    } else {
                                        // A non-empty reply is stored whole, and the state stays
                                        // 2. An empty reply starts streaming speech: a new speaker
                                        // is built from the Azure token, and the state becomes 3
                                        // so cancelAllTask stops it. If the token is invalid, a
                                        // refresh is requested and the speaker stays null.
                                        if (!TextUtils.isEmpty(chunk.reply)) {
                                            dbAdapter?.updateCompletion(chunk.reply, false, hasCache)
                                            stopRecognition()
                                        } else {
                                            dbAdapter?.updateCompletion("", false, hasCache)
                                            speaker?.stop()
                                            speaker = null
                                            if (MainApp.getInstance().isAzureTokenValid) {
                                                val azureToken = MainApp.getInstance().validAzureToken!!
                                                speaker = TextToSpeechManager(azureToken.azureToken, azureToken.region, true)
                                                speaker?.voiceConfig = SharedPrefs.getMyVoiceConfig()
                                            } else {
                                                MainApp.getInstance().refreshAzureToken()
                                            }
                                            state.set(3)
                                        }
                                    }
                                }
                            }
                            // A null chunk marks the end of the stream. For voice input, the
                            // speaker's finish callback listens again; with no speaker, nothing
                            // happens.
                            null -> {
                                LogUtil.info("SpeechRecognitionService", "ask Stream, stream finish")
                                if (!hasCache) {
                                    speaker?.signalFinish { tryListenSpeech() }
                                } else {
                                    speaker?.signalFinish(null)
                                }
                            }
                            is String -> {
                                LogUtil.info("SpeechRecognitionService", "ask Stream, stream receive: $chunk")
                                // Text is appended to the stored reply in the callback passed to
                                // speak, or at once when there is no speaker.
                                speaker?.speak(chunk, !hasCache) {
                                    dbAdapter?.appendCompletion(chunk, false)
                                } ?: dbAdapter?.appendCompletion(chunk, false)
                            }
                        }
                    }
            }
        }
    }

    /**
     * Creates a pending completion row and polls the image task with blocking calls on an IO
     * coroutine. A missing body or code "50070" waits 5 seconds and polls again, with no limit on
     * the number of tries. Only a body with code "1" is passed to AskResultCallback.onSuccess.
     */
    fun requestForCheckImageChat(taskId: String, hasCache: Boolean, prompt: String) {
        GlobalScope.launch(Dispatchers.IO) {
            dbAdapter?.insertPendingCompletion()
            var resultData: ApiAskResult?
            // 轮询任务结果，未就绪时每 5 秒重试
            do {
                val call = ApiClient.getApiService().checkImageChat(MainApp.getInstance().userId, taskId)
                // An IOException becomes null here, so it takes the same failure path as an error
                // status.
                val execute = try { call.execute() } catch (e: IOException) { null }
                // A failed call or an error status, which comes with no body, ends polling as a
                // failed ask, and the task is done.
                if (execute == null || !execute.isSuccessful) {
                    AskResultCallback(prompt, hasCache).handleError("network", execute?.message() ?: "")
                    EventBus.getDefault().post(ChatTaskMessage.FACTORY.createCompleted())
                    return@launch
                }
                resultData = execute.body()
                val resultCode = resultData?.code
                if (resultData == null || resultCode == "50070") {
                    delay(5000L)
                }
            } while (resultData == null || resultCode == "50070")
            // The loop only exits when resultData is non-null.
            val result = resultData!!
            if (result.code == "1") {
                AskResultCallback(prompt, hasCache).onSuccess(result)
                EventBus.getDefault().post(ChatTaskMessage.FACTORY.createCompleted())
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAzureEvent(event: SpeechResult) {
        LogUtil.info("SpeechRecognitionService", "onAzureEvent, id: ${event.type}")
        GlobalScope.launch(Dispatchers.IO) {
            when (event.type) {
                0 -> {
                    tryListenSpeech()
                    AppInitializer.playSound(R.raw.start_sound)
                }
                2 -> handleFailSpeech(event.text)
                1 -> {
                    requestForAsk(event.text, false)
                    // Runs once requestForAsk returns. The stream itself runs in its own job, so
                    // this switches to keyword listening while the reply is still pending.
                    stopRecognition()
                }
                4 -> {
                    if (event.text.isNullOrEmpty()) return@launch
                    dbAdapter?.addSpeechRecognizingResult(event.text)
                    EventBus.getDefault().post(ChatTaskMessage.FACTORY.createText(true, true))
                }
            }
        }
    }

    /**
     * This does not stop the recognizer. It switches it back to keyword listening.
     */
    fun stopRecognition() {
        AzureSpeechManager.getInstance().listenKeyword()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAzureTokenChange(token: ApiAzureToken) {
        val requestToken = lastRequestTime.get()
        LogUtil.warn("SpeechRecognitionService", "onAzureTokenChange: ${token.validTimeUptimeInMills}|${SystemClock.uptimeMillis()}", null)
        if (token.isSuccess && !token.isCanceled(requestToken)) {
            tryListenSpeech()
        } else {
            EventBus.getDefault().post(ChatTaskMessage.FACTORY.createText(false, true))
        }
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    /**
     * dbAdapter is created before registering with EventBus, so event handlers always find it set.
     * The notification channel exists only on API 26 and above, where the builder needs the
     * matching channel id "channelId".
     */
    override fun onCreate() {
        super.onCreate()
        dbAdapter = DBAdapter(this)
        EventBus.getDefault().register(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "channelId"
            val channelName = "channelName"
            val importance = NotificationManager.IMPORTANCE_LOW
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(NotificationChannel(channelId, channelName, importance))
        }
        val notificationBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(this, "channelId")
        } else {
            Notification.Builder(this)
        }
        val notification = notificationBuilder
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.app_name))
            .setSmallIcon(R.drawable.ic_notification)
            .build()
        // Notification id 1 keeps the service in the foreground while it is bound or started.
        startForeground(1, notification)
    }

    /**
     * Unregisters before releasing the recognizer, so no further SpeechResult events reach a
     * released manager.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopForeground(true)
        EventBus.getDefault().unregister(this)
        AzureSpeechManager.getInstance().stopListening()
        AzureSpeechManager.getInstance().release()
        // A reply still streaming or being spoken ends with the service.
        streamJob?.cancel()
        speaker?.stop()
    }

    private fun cancelTimeout() {
        // requestId is reset to -1 afterwards, so repeated calls pass -1 instead of an old id.
        AppInitializer.stopSound(requestId)
        requestId = -1
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        return super.onUnbind(intent)
    }

    fun setAppId(appId: String) {
        // Later database writes go to this session id.
        dbAdapter?.sessionId = appId
    }

    fun stopListening() {
        AzureSpeechManager.getInstance().stopListening()
    }

    /**
     * Submits the prompt and the Base64 image without blocking. On success it posts a task event
     * carrying the task id ("" if absent), the estimated cost, hasCache and the prompt. A null
     * result posts nothing. Errors go to BaseCallback's default handling.
     */
    fun submitImage(prompt: String, imageData: String, hasCache: Boolean) {
        val sessionId = SharedPrefs.getMyAppId()
        ApiClient.getApiService()
            .submitImageChat(sessionId, MainApp.getInstance().userId, prompt, imageData)
            .enqueue(object : BaseCallback<SubmitImageResult>() {
                override fun shouldSuppressError(code: String?, message: String?): Boolean {
                    return super.shouldSuppressError(code, message)
                }

                override fun onSuccess(result: SubmitImageResult?) {
                    if (result != null) {
                        val taskId = result.getTask_id()
                        EventBus.getDefault().post(
                            ChatTaskMessage.FACTORY.createTask(
                                taskId ?: "",
                                result.getEstimatedCost(),
                                hasCache,
                                prompt
                            )
                        )
                    }
                }
            })
    }

    /**
     * Returns early if already listening. Otherwise it first cancels any other phase. With a valid
     * token it starts listening. Without one, a non-VIP2 user gets a stop event, a user with quota
     * left triggers a token refresh (answered by onAzureTokenChange), and the rest get a cancel
     * event.
     */
    fun tryListenSpeech() {
        GlobalScope.launch(Dispatchers.IO) {
            LogUtil.info("SpeechRecognitionService", "tryListenSpeech start")
            if (state.get() == 1) {
                LogUtil.info("SpeechRecognitionService", "tryListenSpeech return because is listening")
                return@launch
            }
            cancelAllTask()
            if (MainApp.getInstance().isAzureTokenValid) {
                state.set(1)
                AzureSpeechManager.getInstance().listenSpeech()
                EventBus.getDefault().post(ChatTaskMessage.FACTORY.createText(true, false))
            } else if (!MainApp.getInstance().isVip2) {
                EventBus.getDefault().post(ChatTaskMessage.FACTORY.createStopped())
            } else if (!MainApp.getInstance().isQuotaExceeded) {
                LogUtil.warn("SpeechRecognitionService", "tryListenSpeech: requestAzureToken", null)
                MainApp.getInstance().refreshAzureToken()
            } else {
                EventBus.getDefault().post(ChatTaskMessage.FACTORY.createCancelled())
            }
        }
    }

    /**
     * Used by the stream error path and the image polling. Each of its effects requires the prompt
     * to still be current and the state to be 2.
     */
    inner class AskResultCallback(speechResult: String, hasCache: Boolean) : BaseCallback<ApiAskResult>() {
        private val speechResult: String = speechResult
        private val hasCache: Boolean = hasCache

        /**
         * On a still-current request, this stores the failure text as the reply and goes idle. It
         * always returns true.
         */
        override fun shouldSuppressError(code: String, message: String): Boolean {
            LogUtil.warn("SpeechRecognitionService", "onFailure: $code|$message", null)
            if (TextUtils.equals(currentSpeech, speechResult) && state.get() == 2) {
                cancelTimeout()
                dbAdapter?.updateCompletion(getString(R.string.request_failed), true, hasCache)
                state.set(0)
            }
            return true
        }

        /**
         * Typed input stops after storing the reply, since the runnable does nothing when hasCache
         * is true. Voice input sets state 3 and plays the groan URL, or else the TTS file if it
         * holds at least 100 bytes, and then listens again when playback ends.
         */
        override fun onSuccess(result: ApiAskResult?) {
            if (TextUtils.equals(currentSpeech, speechResult) && state.get() == 2) {
                if (result == null) {
                    return
                }
                cancelTimeout()
                MainApp.getInstance().updateTokenUsage(result.tokenUsed, result.tokenQuota)
                dbAdapter?.updateCompletion(result.reply, false, hasCache)
                val runnable = Runnable {
                    if (!hasCache) {
                        tryListenSpeech()
                    }
                }
                if (hasCache) {
                    runnable.run()
                } else {
                    state.set(3)
                    val speechFile = AppInitializer.getTtsFile()
                    if (!result.groanUrl.isNullOrEmpty()) {
                        AppInitializer.playReply(null, result.groanUrl, true)
                        stopRecognition()
                    } else if (speechFile.exists() && speechFile.length() >= 100) {
                        AppInitializer.playReply(runnable, AppInitializer.getTtsFile().absolutePath, false)
                    }
                }
            }
        }
    }
}
