/*
 * Robolectric tests of MainActivity's permission request and its binding to
 * SpeechRecognitionService, of the service's typed, image and spoken paths, of TextToSpeechManager
 * and AzureSpeechManager shutdown, and of the WeChat payment flow, all against one BackendStandIn.
 * @Before logs in a fresh user for each test. Tests then act on the activity or call the service
 * directly, and observe three things: rows in the Room Message table, ChatTaskMessage events
 * collected from EventBus, and the method names and parameters BackendStandIn recorded. Each
 * resource a test opens registers a closer, and @After runs the closers newest first.
 */
package com.dalrifen.hellochat.azure

import android.Manifest
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.room.Room
import api.ApiClient
import app.chat.ui.ChargeFragment
import app.chat.ui.MessageViewModel
import app.speech.AzureSpeechManager
import app.speech.TextToSpeechManager
import app.util.SharedPrefs
import backend.BackendStandIn
import com.dalrifen.hellochat.MainActivity
import com.dalrifen.hellochat.MainApp
import com.dalrifen.hellochat.R
import com.dalrifen.hellochat.bean.ApiUserInfo
import com.dalrifen.hellochat.db.room.AppDatabase
import com.dalrifen.hellochat.wxapi.WXEntryActivity
import com.dalrifen.hellochat.wxapi.WXPayEntryActivity
import com.microsoft.cognitiveservices.speech.KeywordRecognizer
import com.microsoft.cognitiveservices.speech.SpeechConfig
import com.microsoft.cognitiveservices.speech.SpeechRecognizer
import com.microsoft.cognitiveservices.speech.SpeechSynthesizer
import com.microsoft.cognitiveservices.speech.audio.AudioConfig
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** MainActivity, the speech service (through its binder) and the WeChat pay entry against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SpeechTest {
    companion object {
        lateinit var backend: BackendStandIn
        /**
         * The permissions MainActivity must request together; tests grant all of them or refuse
         * one by name.
         */
        val PERMS = arrayOf(Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        @BeforeClass @JvmStatic fun start() {
            backend = BackendStandIn.startAndPointApp()
            // Activities that earlier test classes leave alive stay on the default bus: start with a fresh one.
            EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        }
        @AfterClass @JvmStatic fun stop() = backend.shutdown()
    }

    /**
     * A getter, so each use reads the current MainApp instance.
     */
    private val app get() = MainApp.getInstance()
    /**
     * Copy-on-write, because events are added on posting threads while waitFor reads them on the
     * test thread.
     */
    private val events = CopyOnWriteArrayList<ChatTaskMessage>()
    /**
     * Cleanup lambdas in order of creation; close() runs them reversed, so for main() the activity
     * is destroyed before the service whose binder it holds.
     */
    private val closers = ArrayList<() -> Unit>()
    private val logins = HashSet<ApiUserInfo>()
    private lateinit var userId: String

    @Subscribe fun onEvent(m: ChatTaskMessage) { events.add(m) }

    @Subscribe fun onUser(u: ApiUserInfo) { if (u.userId != null) logins += u }

    /** After the app's start-up (the guest's two logins, the voice token) each test switches to a user of its own. */
    @Before fun login() {
        EventBus.getDefault().register(this)
        waitFor { logins.size == 2 && app.isAzureTokenValid }
        // nanoTime makes each test's user new, so VIP and over-quota marks that the class-wide
        // backend keeps for earlier users don't reach this test. addUser comes before setUserId
        // because BackendStandIn answers a login with an unknown id with code 40001.
        userId = "speech" + System.nanoTime()
        backend.addUser(userId)
        app.setUserId(userId)
        // userInfo showing the new id means the login answer has been applied.
        waitFor { app.userInfo?.userId == userId }
        // A second token request of the start-up may still be under way: let its answer land first.
        var seen = -1
        // Repeats until a whole round of ten idles, each followed by about 30 ms of sleep, sees no
        // new backend call, that is, until the app has been quiet for roughly 300 ms.
        while (seen != backend.calls().size) {
            seen = backend.calls().size
            repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(30) }
        }
    }

    @After fun close() {
        EventBus.getDefault().unregister(this)
        closers.reversed().forEach { it() }
    }

    private fun waitFor(cond: () -> Boolean) {
        // A wall-clock deadline. idle() runs only tasks already due and doesn't move the looper
        // clock, unlike the Java waitFor, so a delayed post needs an explicit idleFor, as in the
        // image test.
        val end = System.currentTimeMillis() + 60_000 // the real speech SDK is slow to fail on a loaded machine
        while (!cond()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Each call creates a new service instance, registers its destroy and returns what onBind
     * gives for an empty Intent.
     */
    private fun binder() = Robolectric.buildService(SpeechRecognitionService::class.java).create()
        .also { c -> closers += { c.destroy() } }.get().onBind(Intent())

    /**
     * Reaches the service object through its LocalBinder, so tests can call its methods without an
     * activity.
     */
    private fun service() = (binder() as SpeechRecognitionService.LocalBinder).getService()

    private fun main(): MainActivity {
        // Makes Robolectric hand this binder to a bindService for SpeechRecognitionService, so
        // MainActivity's connection receives a created service.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, SpeechRecognitionService::class.java), binder())
        val c = Robolectric.buildActivity(MainActivity::class.java)
        closers += { c.destroy() }
        return c.setup().get()
    }

    private fun vipMain(): MainActivity {
        // The VIP mark is followed by a user refresh and a wait for isVip2, so the app sees it
        // before MainActivity starts; with PERMS already granted, speechService turning non-null
        // shows the binding landed.
        backend.markVip(userId)
        app.refreshUserInfo()
        waitFor { app.isVip2 }
        shadowOf(app).grantPermissions(*PERMS)
        return main().also { a -> waitFor { a.speechService != null } }
    }

    /** Types the question into MainActivity's input dialog. */
    private fun ask(act: MainActivity, question: String) {
        act.showInputDialog()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The !! fails the test at once if the dialog has no R.id.dialog_edit_name field.
        dialog.findViewById<EditText>(R.id.dialog_edit_name)!!.setText(question)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Lazy, so only tests that read messages open the database file app_data_base; its close is
     * queued among the closers.
     */
    private val db by lazy { Room.databaseBuilder(app, AppDatabase::class.java, "app_data_base").build().also { d -> closers += { d.close() } } }

    /**
     * Reads the content column of every Message row through the open helper; List(c.count) moves
     * the cursor one row per element, so the list has exactly the row count, and use closes the
     * cursor.
     */
    private fun stored(): List<String?> = db.openHelper.readableDatabase.query("SELECT content FROM Message")
        .use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }

    /** A photo as the chat tab adds it: an image message of the chosen app. */
    private fun addImage() {
        // nanoTime keeps file names distinct; a real 40 by 30 PNG gives the image message
        // decodable bytes, and the image test expects a non-blank base64 in submitImageChat.
        val file = File(app.cacheDir, "photo${System.nanoTime()}.png")
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val count = stored().size
        // The view model's query is set to the chosen app id before the image is added, and the
        // wait requires exactly one new stored row.
        MessageViewModel().apply { query.value = SharedPrefs.getMyAppId() }.addImageMessage(Uri.fromFile(file))
        waitFor { stored().size == count + 1 }
    }

    /**
     * Events of type 5 carry a taskId; each image question is expected to post one.
     */
    private fun tasks() = events.filter { it.type == 5 }

    @Test
    fun grantStartsAndBindsTheServiceAndBackReleasesIt() {
        // Before any grant, no service may have been started.
        val act = main()
        val request = shadowOf(act).lastRequestedPermission
        assertEquals(PERMS.toSet(), request.requestedPermissions.toSet())
        assertNull(shadowOf(app).peekNextStartedService())
        shadowOf(app).grantPermissions(*PERMS)
        // A zero for each permission means all granted, since PERMISSION_GRANTED is 0.
        act.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(PERMS.size))
        waitFor { act.speechService != null }
        assertEquals(SpeechRecognitionService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        act.onBackPressed()
        assertEquals(SpeechRecognitionService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // Back must both stop the service and unbind exactly one connection.
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
    }

    @Test
    fun refusedMicrophoneStartsNoServiceAndBackAndDestroyStillFinish() {
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        val act = c.get()
        val request = shadowOf(act).lastRequestedPermission
        // -1 is PERMISSION_DENIED; only the microphone is refused, and the other permissions are
        // granted.
        val results = request.requestedPermissions.map { if (it == Manifest.permission.RECORD_AUDIO) -1 else 0 }
        act.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results.toIntArray())
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).peekNextStartedService())
        act.onBackPressed()
        assertTrue(act.isFinishing)
        // Destroying an activity with no bound service must not throw.
        c.destroy()
    }

    @Test
    fun interruptedRequestStartsNoService() {
        val act = main()
        // Empty arrays are what Android passes when the request is interrupted; no service may
        // start then.
        act.onRequestPermissionsResult(shadowOf(act).lastRequestedPermission.requestCode, arrayOf(), IntArray(0))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).peekNextStartedService())
    }

    @Test
    fun typedQuestionStoresTheStreamedReplyAndTokenUsage() {
        val act = vipMain()
        val used = app.userInfo!!.tokenUsed
        val question = "How far is the moon"
        ask(act, question)
        // "How far is the moon" has 19 characters and this reply 69, which BackendStandIn streams
        // as ten 7-character chunks; tokenUsed must therefore grow by 19 + 69 = 88, the sum the
        // backend adds and reports in the GPTData header.
        val reply = "You asked: $question. Here is a short answer, in two parts!"
        waitFor { reply in stored() }
        assertTrue(question in stored())
        assertEquals(used + question.length + reply.length, app.userInfo!!.tokenUsed)
        // The chat request goes as query parameters, which BackendStandIn records under
        // "streamChat".
        assertEquals("text", backend.lastParams("streamChat")!!["askType"])
        assertTrue(events.any { it.type == 2 })
    }

    @Test
    fun imageQuestionSendsTheImageCountsDownAndPollsTheResult() {
        val act = vipMain()
        // With one pending check, the first checkImageChat gets code 50070 and the second gets the
        // reply, hence checks + 2 below.
        backend.imagePendingChecks = 1
        val checks = backend.calls().count { it == "checkImageChat" }
        addImage()
        ask(act, "What is in the picture")
        waitFor { act.speechDialog?.isShowing == true }
        assertTrue(backend.lastParams("submitImageChat")!!["base64"]!!.isNotBlank())
        // Moves the looper clock 3 s ahead so that delayed work due in that span runs; the second
        // check is expected to be part of it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitFor { "The picture answers: What is in the picture" in stored() }
        assertEquals(checks + 2, backend.calls().count { it == "checkImageChat" })
        waitFor { !act.speechDialog!!.isShowing }
    }

    /** Asks about a photo, then polls its task at url, whose failure must take the place of the reply. */
    private fun imageCheckFailsAt(url: String) {
        // The question goes through handleKeyboardInput with an image stored, so it becomes an
        // image task, and its type-5 event gives the task id.
        val service = service()
        addImage()
        service.handleKeyboardInput("What is in the picture")
        waitFor { tasks().size == 1 }
        closers += { backend.pointApp() }
        // Clearing retrofit and apiService makes the next call build a client for the new address;
        // the closer queued above points the app back at BackendStandIn afterward.
        ApiClient.baseUrl = url
        ApiClient.retrofit = null
        ApiClient.apiService = null
        // The check is sent by hand to the failing address; both the stored request_failed text
        // and a type-6 event must appear.
        service.requestForCheckImageChat(tasks()[0].taskId, true, "What is in the picture")
        waitFor { app.getString(R.string.request_failed) in stored() && events.any { it.type == 6 } }
    }

    @Test
    fun imageResultWithAnErrorStatusEndsPollingWithTheFailure() {
        // A single queued 500, which MockWebServer gives as the answer to the one check.
        val server = MockWebServer().apply { enqueue(MockResponse().setResponseCode(500)) }.also { s -> closers += { s.shutdown() } }
        imageCheckFailsAt(server.url("/").toString())
    }

    /**
     * Port 1 on loopback normally has no listener, so the connection is refused.
     */
    @Test
    fun imageResultWhoseConnectionFailsEndsPollingWithTheFailure() = imageCheckFailsAt("http://127.0.0.1:1/")

    @Test
    fun typedQuestionWhoseStreamFailsShowsTheFailure() {
        // The closer is queued before the change, so the stream URL is restored even if the test
        // fails midway.
        closers += { ApiClient.chatBaseUrl = backend.url("") }
        ApiClient.chatBaseUrl = "http://127.0.0.1:1/"
        // The first failure is a refused connection and the second an HTTP 500; each must add one
        // request_failed row, so two are counted.
        service().handleKeyboardInput("Is anyone there")
        waitFor { app.getString(R.string.request_failed) in stored() }

        val server = MockWebServer().apply { enqueue(MockResponse().setResponseCode(500)) }.also { s -> closers += { s.shutdown() } }
        ApiClient.chatBaseUrl = server.url("/").toString()
        service().handleKeyboardInput("Is anyone there now")
        waitFor { stored().count { it == app.getString(R.string.request_failed) } == 2 }
    }

    @Test
    fun typedQuestionWithAnExpiredVoiceTokenStillStoresTheReply() {
        val service = service()
        backend.markOverQuota(userId) // the token refresh is refused, so no speaker is built
        // The value at index 2 of cachedData is saved, cleared, and restored by a closer; with the
        // user over quota, BackendStandIn answers getAzureToken with 50030, yet the reply must
        // still be stored.
        val token = app.cachedData[2]
        closers += { app.cachedData[2] = token }
        app.cachedData[2] = null
        service.handleKeyboardInput("Why is the sky blue")
        waitFor { "You asked: Why is the sky blue. Here is a short answer, in two parts!" in stored() }
    }

    @Test
    fun finishSignalledRightAfterTheLastChunkStillSpeaksIt() {
        val tts = TextToSpeechManager("token", "standin", true)
        // The test passes once TextToSpeechManager logs "speak hello" under its own tag, even
        // though signalFinish came before the chunk was queued.
        tts.speak("hello", true) { Thread.sleep(500) } // the chunk is queued only after this
        tts.signalFinish(null)
        waitFor { ShadowLog.getLogsForTag("TextToSpeechManager").any { it.msg == "speak hello" } }
    }

    @Test
    fun stoppingAnIdleSpeakerEndsItsLoopAndClosesTheSynthesizer() {
        val tts = TextToSpeechManager("token", "standin", true)
        // Reads the private fields loopJob and synthesizer by reflection, so the names must match
        // those in TextToSpeechManager.
        val field = { name: String -> TextToSpeechManager::class.java.getDeclaredField(name).apply { isAccessible = true }.get(tts) }
        Thread.sleep(500) // the loop is now waiting for text
        tts.stop()
        // The loop's Job must complete and the synthesizer's impl turn null, which the test takes
        // as closed.
        waitFor { (field("loopJob") as Job).isCompleted && (field("synthesizer") as SpeechSynthesizer).impl == null }
    }

    @Test
    fun backToKeywordListeningAfterSpeechClosesTheOldKeywordRecognizer() {
        val manager = AzureSpeechManager.getInstance()
        // Installs an old keyword recognizer and a speech recognizer by hand on the singleton;
        // listenKeyword must then release the old keyword recognizer, which shows as its impl
        // turning null.
        val old = KeywordRecognizer(AudioConfig.fromStreamInput(manager.createAudioInput()))
        manager.keywordRecognizer = old
        manager.recognizer = SpeechRecognizer(SpeechConfig.fromAuthorizationToken("token", "standin"), AudioConfig.fromStreamInput(manager.createAudioInput()))
        manager.listenKeyword()
        waitFor { old.impl == null }
    }

    @Test
    fun lateImageReplyForAnOlderPromptIsIgnored() {
        val service = service()
        // With no pending checks, each check answers at once. The two questions become task1 and
        // task2 in BackendStandIn; checking task1 after the second prompt must post a type-6 event
        // and store nothing, while task2's answer is stored.
        backend.imagePendingChecks = 0
        addImage()
        service.handleKeyboardInput("first question")
        waitFor { tasks().size == 1 }
        addImage()
        service.handleKeyboardInput("second question")
        waitFor { tasks().size == 2 }
        service.requestForCheckImageChat(tasks()[0].taskId, true, "first question")
        waitFor { events.any { it.type == 6 } }
        service.requestForCheckImageChat(tasks()[1].taskId, true, "second question")
        waitFor { "The picture answers: second question" in stored() }
        assertFalse("The picture answers: first question" in stored())
    }

    @Test
    fun tryListenSpeechStopsNonVipRefreshesTheTokenForVipAndCancelsOverQuota() {
        // Three phases follow, each with index 2 of cachedData cleared before tryListenSpeech. A
        // non-VIP user must get a type-3 event. A VIP must cause exactly one new getAzureToken
        // call and a first type-1 event. An over-quota user must get a type-4 event.
        val service = service()
        val token = app.cachedData[2]
        app.cachedData[2] = null
        service.tryListenSpeech()
        waitFor { events.any { it.type == 3 } }
        app.cachedData[2] = token
        backend.markVip(userId)
        app.refreshUserInfo()
        waitFor { app.isVip2 }
        val tokens = backend.calls().count { it == "getAzureToken" }
        app.cachedData[2] = null
        service.tryListenSpeech()
        // A new token restarts listening, through the real SDK, which ends in its connection error.
        waitFor { events.any { it.type == 1 && it.isFirst } }
        assertEquals(tokens + 1, backend.calls().count { it == "getAzureToken" })
        // cancelAllTask suspends, so runBlocking waits for it to finish before the user is marked
        // over quota.
        runBlocking { service.cancelAllTask() }
        backend.markOverQuota(userId)
        app.refreshUserInfo()
        waitFor { app.isQuotaExceeded }
        app.cachedData[2] = null
        service.tryListenSpeech()
        waitFor { events.any { it.type == 4 } }
    }

    @Test
    fun purchaseKeepsTheOrderIdBeforeThePayRequestAndTheResultIsCheckedUnpaid() {
        val sent = CopyOnWriteArrayList<Pair<BaseReq, String?>>()
        // A dynamic proxy acts as IWXAPI: it records each sendReq together with payOrderId at that
        // moment and answers false to every method, so the recorded order shows whether the id was
        // set before the request went out.
        WXEntryActivity.wxApi = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWXAPI::class.java)) { _, m, a ->
            if (m.name == "sendReq") sent += (a[0] as BaseReq) to WXPayEntryActivity.payOrderId
            false
        } as IWXAPI
        closers += { WXEntryActivity.wxApi = null }
        // Cleared so that an id left over from an earlier test can't satisfy the check.
        WXPayEntryActivity.payOrderId = null
        val act = main()
        act.selectTab(0)
        waitFor { act.fragments[0].view != null }
        val list = (act.fragments[0] as ChargeFragment).binding.list
        // The last goods row is vip_year, the second of the two goods BackendStandIn lists, as the
        // wxAppPay parameters confirm.
        list.adapter.getView(list.adapter.count - 1, null, list).findViewById<View>(R.id.btn_subscribe)!!.performClick()
        waitFor { sent.isNotEmpty() }
        val (req, order) = sent[0]
        // BackendStandIn builds prepayid as "prepay-" plus the same order number it returns as
        // outTradeNo, which ties the sent request to the kept order id.
        assertEquals("prepay-$order", (req as PayReq).prepayId)
        assertEquals(listOf(userId, "vip_year"), backend.lastParams("wxAppPay")!!.let { listOf(it["userId"], it["goodsId"]) })
        val pay = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        // errCode 0 is WeChat's success code; the activity must then ask wxAppPayCheck about the
        // kept order. BackendStandIn has no paid mark for it and answers 50020, so the user stays
        // non-VIP.
        pay.onResp(PayResp().apply { errCode = 0; transaction = "tx1" })
        waitFor { pay.isFinishing }
        assertEquals(order, backend.lastParams("wxAppPayCheck")!!["out_charge_no"])
        assertFalse(app.isVip2)
    }
}
