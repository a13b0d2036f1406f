/*
 * Checks MainApp's start-up against BackendStandIn: fetching config, guest user and voice token,
 * caching them on disk, republishing them on a second start, error events, a per-user quota block,
 * wakeup downloads and the reply player. quiet() is true when the app's OkHttp dispatcher has no
 * running calls and the main looper is idle. await() runs the main looper every 10 ms until its
 * condition holds. started() waits until config, user info and a valid token are all present.
 * settle() runs after each test, so no call from one test is still running or queued when the next
 * begins.
 */
package com.dalrifen.hellochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;

import com.dalrifen.hellochat.bean.ApiBase;
import com.dalrifen.hellochat.bean.ApiConfig;
import com.dalrifen.hellochat.bean.ApiUserInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import api.ApiClient;
import app.util.AppInitializer;
import app.util.AppUtils;
import app.util.CacheFileStore;
import app.util.FileDownloader;
import app.util.SharedPrefs;
import app.util.WakeupManager;
import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainAppStartTest {
    /**
     * One instance for all tests in the class, started before and shut down after them.
     */
    static BackendStandIn backend;
    /**
     * Receives every ApiBase posted while the test object is registered; the list is synchronized,
     * so adds from whichever thread posts stay visible to the test.
     */
    final List<ApiBase> events = Collections.synchronizedList(new ArrayList<>());

    @BeforeClass
    public static void startBackend() {
        backend = BackendStandIn.startAndPointApp();
    }

    @AfterClass
    public static void stopBackend() {
        backend.shutdown();
    }

    @After
    public void settle() throws InterruptedException {
        // Waits for quiet before unregistering, so events from calls still finishing are delivered
        // while the object is still subscribed.
        await(MainAppStartTest::quiet);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(ApiBase event) {
        events.add(event);
    }

    /** No call of the app in flight and no answer waiting on the main thread. */
    static boolean quiet() {
        // Counts running calls on the OkHttpClient behind ApiClient's Retrofit; zero running calls
        // is not enough alone, because answers may still be queued on the main looper.
        return ((OkHttpClient) ApiClient.getRetrofit().callFactory()).dispatcher().runningCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of about 10 ms (roughly 5 s), each running the main looper's pending
        // work so that answers posted there are handled.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    static MainApp started() throws InterruptedException {
        MainApp app = MainApp.getInstance();
        await(() -> quiet() && app.getConfig() != null && app.getUserInfo() != null && app.isAzureTokenValid());
        return app;
    }

    @Test
    public void startFetchesConfigGuestUserAndTokenAndKeepsThem() throws Exception {
        MainApp app = started();
        // BackendStandIn derives the guest id from the same device id the app sends, so the app
        // token, the stored user and the token prefix all equal it.
        String guest = BackendStandIn.guestId(AppUtils.getDeviceId());
        assertEquals(guest, app.getToken());
        assertEquals(guest, SharedPrefs.getUser());
        assertTrue(app.getValidAzureToken().azureToken.startsWith("token-" + guest));
        assertEquals("zh-CN-XiaoxiaoNeural", SharedPrefs.getString("voice", null));
        // Config and user are also written to the files config and user in the cache dir; the disk
        // copy must match the live config's goods list size.
        ApiConfig disk = (ApiConfig) CacheFileStore.readObject(new File(app.getCacheDir(), "config"));
        assertEquals(app.getConfig().goodsList.size(), disk.goodsList.size());
        assertEquals(guest, ((ApiUserInfo) CacheFileStore.readObject(new File(app.getCacheDir(), "user"))).userId);
    }

    @Test
    public void wakeupDownloadEndsAsTheFinalFile() throws Exception {
        MainApp app = started();
        WakeupManager wakeups = new WakeupManager(); // the shared one may keep an earlier test's cache dir
        wakeups.downloadWakeups(app.getConfig().wakeup_config);
        File wakeup = new File(wakeups.wakeupDir, "hello_chat.table");
        // downloadWakeups is asynchronous; pendingCount reaching 0 marks the downloads as done.
        await(() -> wakeups.pendingCount == 0);
        assertTrue(wakeup.exists());
        // The download is written under a -temp name and ends under the final name, leaving no
        // temp file.
        assertFalse(new File(wakeups.wakeupDir, "hello_chat.table-temp").exists());
        assertTrue(backend.calls().contains("wakeup/hello_chat.table"));
    }

    @Test
    public void secondStartRepublishesDiskCopyBeforeNetworkAnswers() throws Exception {
        String guest = started().getToken();
        EventBus.getDefault().register(this);
        // A second MainApp is attached by reflection to the running application's base context,
        // because Application.attach is not public; onCreate then runs its start-up.
        MainApp second = new MainApp();
        Context base = RuntimeEnvironment.getApplication().getBaseContext();
        ReflectionHelpers.callInstanceMethod(Application.class, second, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, base));
        second.onCreate();
        // Exactly two events arrive during onCreate with no looper idling, so before any network
        // answer: the cached config, then the cached user.
        assertEquals(2, events.size());
        assertEquals("zh-CN-XiaoxiaoNeural", ((ApiConfig) events.get(0)).lang_default);
        assertEquals(guest, ((ApiUserInfo) events.get(1)).userId);
    }

    @Test
    public void failedCallPostsErrorObjectWithCodeAndMsg() throws Exception {
        MainApp app = started();
        EventBus.getDefault().register(this);
        // BackendStandIn does not know the user nobody, so its call fails.
        app.setUserId("nobody");
        await(MainAppStartTest::quiet);
        ApiUserInfo error = (ApiUserInfo) events.get(events.size() - 1); // after the copy in memory
        // The failed call's code and msg arrive in an ApiUserInfo rather than a separate error
        // type.
        assertEquals("40001", error.code);
        assertEquals("user not found", error.msg);
    }

    @Test
    public void quotaRefusalBlocksTokenRequestsForThatUserOnly() throws Exception {
        MainApp app = started();
        backend.markOverQuota("heavy");
        ShadowSystemClock.advanceBy(Duration.ofMinutes(9)); // the guest's token expires
        app.setUserId("heavy");
        // After the quota refusal, the app records the refused user in quotaExceededUserId.
        await(() -> quiet() && "heavy".equals(app.quotaExceededUserId));
        int tokenCalls = Collections.frequency(backend.calls(), "getAzureToken");
        EventBus.getDefault().register(this);
        app.refreshAzureToken();
        await(MainAppStartTest::quiet);
        // A refresh for that user posts the quota error and makes no new getAzureToken call, so
        // the count is unchanged.
        assertEquals("voice quota exceeded", events.get(0).msg);
        assertEquals(tokenCalls, Collections.frequency(backend.calls(), "getAzureToken"));

        backend.addUser("other");
        // A different user lifts the block: exactly one new token call, and the token carries that
        // user's id.
        app.setUserId("other");
        await(() -> quiet() && app.isAzureTokenValid());
        assertEquals(tokenCalls + 1, Collections.frequency(backend.calls(), "getAzureToken"));
        assertTrue(app.getValidAzureToken().azureToken.startsWith("token-other"));
    }

    @Test
    public void chosenVoiceOutlivesTheConfigsDefault() throws Exception {
        MainApp app = started();
        SharedPrefs.setVoice("en-US-JennyNeural", false);
        app.refreshSlot(0);
        await(MainAppStartTest::quiet);
        // After refreshSlot(0) and its calls settle, the chosen voice is still stored rather than
        // the config's default.
        assertEquals("en-US-JennyNeural", SharedPrefs.getString("voice", null));
    }

    @Test
    public void downloadIntoAMissingFolderReportsFalse() throws Exception {
        File missing = new File(started().getCacheDir(), "missing");
        List<Boolean> results = Collections.synchronizedList(new ArrayList<>());
        // The target folder was never created, so the callback reports false once; the lambda
        // returns Unit because the callback is a Kotlin function type.
        FileDownloader.download(backend.url("wakeup/hello_chat.table"), missing, "hello_chat.table",
                (name, ok) -> { results.add(ok); return kotlin.Unit.INSTANCE; });
        await(() -> !results.isEmpty());
        assertEquals(List.of(false), results);
    }

    @Test
    public void replyPlayersAreReleasedWhenFinishedOrStopped() throws Exception {
        String path = new File(started().getCacheDir(), "reply.mp3").getAbsolutePath();
        // Gives the shadow player a 100 ms clip with no preparation delay at this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(100, 0));
        AppInitializer.playReply(null, path, false);
        MediaPlayer finished = AppInitializer.lastPlayer;
        // One second of looper time lets the 100 ms clip finish, after which that player must be
        // released (END state).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppInitializer.playReply(null, path, false);
        MediaPlayer stopped = AppInitializer.lastPlayer;
        // stopReply releases the player that is still playing.
        AppInitializer.stopReply();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(finished).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
    }

    @Test
    public void unplayableReplyStillRunsItsCallback() throws Exception {
        String path = new File(started().getCacheDir(), "missing.mp3").getAbsolutePath();
        // Setting this data source throws IOException, yet playReply still runs the callback
        // before returning, as the next assertion checks.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("no such file"));
        List<String> ran = new ArrayList<>();
        AppInitializer.playReply(() -> ran.add("done"), path, false);
        assertEquals(List.of("done"), ran);
    }
}
