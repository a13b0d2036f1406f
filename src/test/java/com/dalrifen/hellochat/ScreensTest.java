/*
 * Drives the app's screens under Robolectric against BackendStandIn: the splash's wait for the
 * token, the main tabs, the plan tab, the settings rows and the web page. Each test first calls
 * started(), which waits in real time until the backend's call count has been unchanged for 10
 * polls and the app holds config, user info and a valid token. Activities are opened through
 * launch(), which records their controllers so destroyActivities() can tear them all down after
 * each test. Simulated time moves with idle(). expireToken() jumps the looper clock 9 minutes,
 * pushing the cached token past expiry to reach the screens shown without a valid token.
 */
package com.dalrifen.hellochat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import app.chat.ui.ChargeFragment;
import app.chat.ui.SettingsFragment;
import app.chat.ui.VoiceFragment;
import app.util.SharedPrefs;
import app.util.WakeupManager;
import backend.BackendStandIn;
import com.dalrifen.hellochat.ui.WebviewActivity;
import com.dalrifen.hellochat.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/** Splash, main tabs, plan tab, settings tab and web page, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    static BackendStandIn backend;

    // Before the application is created, so MainApp's start-up calls reach the stand-in.
    @BeforeClass public static void startBackend() { backend = BackendStandIn.startAndPointApp(); }

    @AfterClass public static void stopBackend() { backend.shutdown(); }

    /**
     * Controllers of every activity launched in the current test, in launch order.
     */
    static final List<ActivityController<?>> built = new ArrayList<>();

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so the returned
        // activity is on screen.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        built.add(c);
        return c.get();
    }

    // Off the default EventBus before the next test.
    @After public void destroyActivities() {
        for (ActivityController<?> c : built) c.destroy();
        // Emptied so the next test starts with no recorded controllers.
        built.clear();
    }

    /** Waits (real time) for the stand-in, running the main looper's due work. */
    static void until(BooleanSupplier done) {
        // Allows up to 10 s of real time, checked before each 10 ms sleep; the final idle runs any
        // work the last answer posted.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for MainApp's start-up (guest login, config, voice token) and the calls to settle. */
    static MainApp started() {
        MainApp app = MainApp.getInstance();
        // last[0] is the previous poll's call count and last[1] the number of consecutive polls
        // without a change; the first poll compares with -1, so it always counts as a change.
        int[] last = {-1, 0}; // calls seen, polls without a new one
        until(() -> {
            int n = backend.calls().size();
            last[1] = n == last[0] ? last[1] + 1 : 0;
            last[0] = n;
            // At 10 ms per poll, this needs about 100 ms with no new backend call, plus the
            // start-up data being present.
            return last[1] >= 10 && app.getConfig() != null && app.getUserInfo() != null && app.isAzureTokenValid();
        });
        return app;
    }

    /**
     * Advances the main looper's clock by ms and runs all work due by then; idle(0) runs only what
     * is already due.
     */
    static void idle(long ms) { ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS); }

    static void expireToken() { idle(9 * 60 * 1000); } // tokens last 8 min

    static MainActivity main() {
        MainActivity main = launch(MainActivity.class, null);
        // Runs the activity's posted start-up work before the intent it starts is discarded.
        idle(0);
        shadowOf(main).clearNextStartedActivities(); // its permission request
        return main;
    }

    static Fragment shown(MainActivity main) {
        idle(0);
        // The fragment in fragment_container after pending transactions have run.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Returns and removes the next recorded started-activity intent, or null when none is queued.
     */
    static Intent nextStarted() { return shadowOf(MainApp.getInstance()).getNextStartedActivity(); }

    /**
     * Web pages open through WebviewActivity, with the address in EXTRA_URL.
     */
    static String pageUrl() { return nextStarted().getStringExtra(WebviewActivity.EXTRA_URL); }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    @Test public void splashWaitsForTheTokenAtMostThreeSecondsAndOpensMainOnce() {
        started();
        // the cached token is still valid: no token event comes, so the 3 s timeout opens
        SplashActivity splash = launch(SplashActivity.class, null);
        // At 2900 ms nothing has started; the next 100 ms reaches 3000 ms and opens MainActivity.
        idle(2900);
        assertNull(nextStarted());
        idle(100);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // an expired token is fetched again and its arrival opens main 300 ms after the start
        expireToken();
        launch(SplashActivity.class, null);
        // The new token is fetched in real time; the 300 ms idle then lets main open.
        until(() -> MainApp.getInstance().isAzureTokenValid());
        idle(300);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Another 5 s with nothing started shows main opens only once: the timeout does not start
        // it a second time after the token event.
        idle(5000);
        assertNull(nextStarted());
    }

    @Test public void tabsFollowTheTokenAndTheTabBar() {
        started();
        MainActivity chat = main();
        // With a valid token the chat tab, index 1, shows VoiceFragment.
        assertEquals(1, chat.currentTab);
        assertTrue(shown(chat) instanceof VoiceFragment);
        expireToken();
        MainActivity main = main();
        // A main screen opened after the token expired shows ChargeFragment, with the account
        // label in blue.
        assertTrue(shown(main) instanceof ChargeFragment);
        int blue = main.getColor(R.color.blue), grey = main.getColor(R.color.black_9);
        assertEquals(blue, main.binding.accountText.getCurrentTextColor());
        ((View) main.binding.settingsText.getParent()).performClick();
        // Clicking the settings tab's container shows SettingsFragment, turns its label blue and
        // the account label grey.
        assertTrue(shown(main) instanceof SettingsFragment);
        assertEquals(blue, main.binding.settingsText.getCurrentTextColor());
        assertEquals(grey, main.binding.accountText.getCurrentTextColor());
        ((View) main.binding.accountText.getParent()).performClick();
        assertTrue(shown(main) instanceof ChargeFragment);
        assertEquals(grey, main.binding.settingsText.getCurrentTextColor());
    }

    @Test public void planTabListsGoodsSelectsRowsAndOpensPagesThatLoad() {
        started();
        expireToken();
        ChargeFragment plan = (ChargeFragment) shown(main());
        ListView list = plan.binding.list;
        // BackendStandIn's config offers two goods.
        assertEquals(2, plan.chargeAdapter.getCount());
        assertEquals("Monthly", text(plan.chargeAdapter.getView(0, null, list), R.id.item_title));
        assertEquals("Subscribe to chat without limits", plan.goodsDescView.getText().toString());
        // Position 0 is a header and position 3 a footer, so position 2 is the second goods row,
        // and selectedIndex becomes 1.
        list.performItemClick(null, 2, 2);
        assertEquals(1, plan.selectedIndex);
        list.performItemClick(null, 0, 0); // header
        list.performItemClick(null, 3, 3); // footer
        // Clicks on the header and the footer leave the selection unchanged.
        assertEquals(1, plan.selectedIndex);

        // goodsDescView sits in the footer, which also holds the terms and privacy links.
        View footer = (View) plan.goodsDescView.getParent();
        footer.findViewById(R.id.terms).performClick();
        assertEquals(backend.url("web/terms-en"), pageUrl());
        footer.findViewById(R.id.privacy).performClick();
        Intent page = nextStarted();
        assertEquals(backend.url("web/private-en"), page.getStringExtra(WebviewActivity.EXTRA_URL));

        // The captured intent is replayed to launch the page itself.
        WebviewActivity web = launch(WebviewActivity.class, page);
        assertEquals(backend.url("web/private-en"), shadowOf(web.webView).getLastLoadedUrl());
        assertEquals(web.getString(R.string.privacy), web.titleView.getText().toString());
        assertEquals(View.VISIBLE, web.titleView.getVisibility());
        // Progress is fed straight to the chrome client: 40 shows on the bar, and 100 hides it.
        shadowOf(web.webView).getWebChromeClient().onProgressChanged(web.webView, 40);
        assertEquals(40, web.progressBar.getProgress());
        shadowOf(web.webView).getWebChromeClient().onProgressChanged(web.webView, 100);
        assertEquals(View.INVISIBLE, web.progressBar.getVisibility());
    }

    @Test public void usageLineShowsUserInfoAndDashesWithout() {
        MainApp app = started();
        expireToken();
        ChargeFragment plan = (ChargeFragment) shown(main());
        // The usage line shows 0 / QUOTA for the logged-in user.
        assertTrue(plan.usageText.getText().toString().contains("0 / " + BackendStandIn.QUOTA));
        app.setUserId("nobody"); // unknown to the backend: its login fails
        // Without user info the line falls back to - / -.
        until(() -> plan.usageText.getText().toString().contains("- / -"));
    }

    static SettingsFragment settings(MainActivity main) {
        ((View) main.binding.settingsText.getParent()).performClick();
        // Switches to the settings tab and returns its fragment.
        return (SettingsFragment) shown(main);
    }

    /**
     * Each call asks the adapter for a new view of row i.
     */
    static View row(SettingsFragment s, int i) { return s.mAdapter.getView(i, null, s.binding.list); }

    @Test public void settingsRowsDoTheirJobs() {
        MainApp app = started();
        MainActivity main = main();
        SettingsFragment s = settings(main);
        int[] titles = {R.string.wakeup_word, R.string.item_bg, R.string.item_mic, R.string.item_share,
                R.string.item_feedback, R.string.item_about};
        // Six rows, each with its title and an icon drawable.
        assertEquals(6, s.mAdapter.getCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(main.getString(titles[i]), text(row(s, i), R.id.item_title));
            assertNotNull(((android.widget.ImageView) row(s, i).findViewById(R.id.item_iv)).getDrawable());
        }
        WakeupManager wakeups = WakeupManager.Companion.getInstance();
        // The wakeup dialog lists names from the downloads begun at start-up, so both must be
        // available first.
        until(() -> wakeups.getAvailableWakeupNames().size() == 2);
        View wakeupRow = row(s, 0);
        wakeupRow.performClick();
        // Item 1 of the dialog is Hi Buddy; choosing it updates the manager and the hint on the
        // row view that was clicked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Hi Buddy", wakeups.getChosenWakeupName());
        assertEquals("Hi Buddy", text(wakeupRow, R.id.item_hint_text));

        row(s, 2).performClick();
        Intent mic = nextStarted();
        // The mic row opens this app's page in the system application settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, mic.getAction());
        assertEquals("package:" + main.getPackageName(), mic.getDataString());
        row(s, 3).performClick();
        // The share row reveals shareLayout in the main activity rather than starting an activity.
        assertEquals(View.VISIBLE, main.binding.shareLayout.getVisibility());
        List<SendMessageToWX.Req> shared = new ArrayList<>();
        // A java.lang.reflect.Proxy implements IWXAPI and records the first argument of every call
        // as a SendMessageToWX.Req; the static field is reset to null right after the two share
        // clicks.
        WXEntryActivity.wxApi = (IWXAPI) java.lang.reflect.Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (proxy, m, a) -> shared.add((SendMessageToWX.Req) a[0]));
        main.binding.shareChat.performClick();
        main.binding.shareTimeline.performClick();
        WXEntryActivity.wxApi = null;
        // The chat button shares to WXSceneSession and the timeline button to WXSceneTimeline,
        // titled with the app name.
        assertEquals(SendMessageToWX.Req.WXSceneSession, shared.get(0).scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, shared.get(1).scene);
        assertEquals(main.getString(R.string.app_name), shared.get(1).message.title);
        row(s, 4).performClick();
        assertEquals(backend.url("web/feedback-en"), pageUrl());
        row(s, 5).performClick();
        assertEquals(backend.url("web/about-en"), pageUrl());

        // Tapping the user id copies the token to the clipboard and shows the copied toast.
        s.userIdView.performClick();
        ClipboardManager cm = main.getSystemService(ClipboardManager.class);
        assertEquals(app.getToken(), cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
    }

    @Test public void backgroundToggleRoundTrip() {
        started();
        SettingsFragment s = settings(main());
        assertEquals(1, s.bgEnabled); // on until switched off
        // Each click flips the stored flag and shows the matching hint; a newly created settings
        // fragment reads 0 back.
        row(s, 1).performClick();
        assertEquals(0, SharedPrefs.getBgActive());
        assertEquals(s.getString(R.string.bg_disable_hint), ShadowToast.getTextOfLatestToast());
        SettingsFragment again = settings(main());
        assertEquals(0, again.bgEnabled);
        row(again, 1).performClick();
        assertEquals(1, SharedPrefs.getBgActive());
        assertEquals(s.getString(R.string.bg_enable_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test public void logInRowLogsInTheTypedIdAndRestartsAtTheSplash() {
        started();
        SettingsFragment s = settings(main());
        // The log-in button sits in the same parent as userIdView.
        View logIn = ((View) s.userIdView.getParent()).findViewById(R.id.btn_log);
        logIn.performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Number of userLogin calls before confirming, to compare with afterwards.
        int logins = (int) backend.calls().stream().filter("userLogin"::equals).count();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // empty field
        idle(100);
        // With the field empty, no login call is made and nothing is started.
        assertEquals(logins, backend.calls().stream().filter("userLogin"::equals).count());
        assertNull(nextStarted());

        backend.addUser("u2");
        logIn.performClick();
        ((EditText) dialog.findViewById(R.id.dialog_edit_name)).setText(" u2 ");
        // The typed id is trimmed to u2 and stored; the app then starts the splash with CLEAR_TASK
        // and kills its process, which ShadowProcess records.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertEquals("u2", SharedPrefs.getUser());
        Intent restart = nextStarted();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
