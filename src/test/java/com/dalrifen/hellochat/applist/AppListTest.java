/*
 * Robolectric tests that drive AppListActivity, EditAppActivity and EditVoiceActivity by clicking
 * their views, then read the rows, the result intents, SharedPrefs and the parameters
 * BackendStandIn recorded. One BackendStandIn serves the whole class: it starts before the first
 * test and shuts down after the last. Each test first waits through started(), which counts logins
 * heard on EventBus. The helpers waitFor, settle and row run the main looper until the
 * asynchronous loads land, and pick taps entries of the picker dialog that opened last. Counts of
 * "appList" calls are taken before an action and compared after it, because the shared backend
 * keeps every call across tests.
 */
package com.dalrifen.hellochat.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.EditAppBinding;
import app.binding.FragmentEditVoiceBinding;
import app.util.SharedPrefs;
import backend.BackendStandIn;

import com.dalrifen.hellochat.MainActivity;
import com.dalrifen.hellochat.MainApp;
import com.dalrifen.hellochat.R;
import com.dalrifen.hellochat.bean.ApiUserInfo;
import com.dalrifen.hellochat.bean.App;
import com.dalrifen.hellochat.bean.VoiceConfig;
import com.dalrifen.hellochat.ui.ItemSettingView;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** The app list, the app editor and the voice editor, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    /**
     * Static, so one server with its recorded calls, users and created apps lives through all
     * tests of the class; tests therefore compare call counts with a count taken at their start,
     * never with absolute numbers.
     */
    static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() {
        backend = BackendStandIn.startAndPointApp();
    }

    @AfterClass
    public static void stopBackend() {
        backend.shutdown();
    }

    /**
     * Polls up to 1000 rounds. Each round runs the main looper 50 ms of its clock ahead, then
     * sleeps 10 ms of real time so network threads can finish. A condition so gets about 50 s of
     * looper time and at least 10 s of wall time before the final assertTrue fails the test. The
     * condition is checked once more after the loop, so one that turns true in the last round
     * still passes.
     */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Rethrown unchecked, so waitFor needs no throws clause in its many callers.
                throw new RuntimeException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    final Set<ApiUserInfo> logins = ConcurrentHashMap.newKeySet();

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unlisten() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onUser(ApiUserInfo user) {
        // Posts without a user id are dropped, so they never raise the count that started() waits
        // for.
        if (user.userId != null) logins.add(user);
    }

    /** After the app's start-up: config, the guest's two logins (a later one would undo a switch of user) and the token. */
    MainApp started() {
        waitFor(() -> MainApp.getInstance().getConfig() != null && logins.size() == 2 && MainApp.getInstance().isAzureTokenValid());
        return MainApp.getInstance();
    }

    /**
     * The fragment in R.id.content_view, cast unchecked to whatever type the call site asks for,
     * so a wrong type fails there with ClassCastException.
     */
    static <T> T fragment(FragmentActivity activity) {
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.content_view);
    }

    /** Taps item `index` of the picker that is showing. */
    static void pick(int index) {
        // Casts to the platform android.app.AlertDialog, so the picker must be one of those and
        // not an androidx dialog.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
    }

    static String text(ItemSettingView row) {
        // The hint text of an ItemSettingView row, which holds the value the editors show beside
        // each setting, such as "1.5".
        return row.binding.itemHintText.getText().toString();
    }

    static AppListAdapter.AppViewHolder row(AppListFragment list, int position) {
        RecyclerView rv = list.binding.recyclerView;
        // findViewHolderForAdapterPosition gives null until the RecyclerView has laid out that
        // position, so the wait covers layout passes still queued on the main looper.
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return (AppListAdapter.AppViewHolder) rv.findViewHolderForAdapterPosition(position);
    }

    static void settle(AppListFragment list, int calls, int items) {
        // All three must hold at once: the stated number of appList calls, the adapter size, and a
        // refresh layout back in RefreshState.None, so no refresh or load-more is still running.
        // For example, settle(list, calls + 2, 15) after autoLoadMore passes once the second
        // request (cursor "10") has added the five remaining public apps to the first ten.
        waitFor(() -> Collections.frequency(backend.calls(), "appList") == calls
                && list.appListAdapter.getItemCount() == items
                && list.binding.refreshLayout.getState() == RefreshState.None);
    }

    @Test
    public void appListPagesRefreshesAndTryChoosesAnApp() {
        started();
        // Choosing public2 as the app in use makes row 1 later show the chosen label on its try
        // button.
        App inUse = new App();
        inUse.setApp_id("public2");
        SharedPrefs.setMyApp(inUse);
        int calls = Collections.frequency(backend.calls(), "appList");
        // setup() creates, starts and resumes the activity, and its first load is the one settled
        // next; the backend answers cursor -1 with apps 1 to 10 and the next cursor "10".
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        AppListFragment list = activity.listFragment;
        settle(list, calls + 1, 10);
        assertEquals("-1", backend.lastParams("appList").get("cursor"));

        // Load-more sends back the cursor of the last page; BackendStandIn takes from=10,
        // to=min(15, 20)=15, so the adapter grows to 15.
        list.binding.refreshLayout.autoLoadMore();
        settle(list, calls + 2, 15);
        assertEquals("10", backend.lastParams("appList").get("cursor"));

        // Refresh starts over at cursor -1 and replaces the rows rather than appending them, so
        // the count drops back to 10.
        list.binding.refreshLayout.autoRefresh();
        settle(list, calls + 3, 10);
        assertEquals("-1", backend.lastParams("appList").get("cursor"));

        // Row 0 is public1, owned by "official" and not by the current user, so its edit button
        // must be hidden; its voice zh-CN-XiaoxiaoNeural is shown under its language name.
        AppListAdapter.AppViewHolder first = row(list, 0);
        assertEquals("App 1", first.title.getText().toString());
        assertEquals("Public app number 1", first.description.getText().toString());
        assertEquals("Chinese (Mandarin, Simplified)", first.voiceName.getText().toString());
        assertEquals(View.GONE, first.editButton.getVisibility());
        assertEquals(activity.getString(R.string.choosed_app), row(list, 1).tryButton.getText().toString());

        // Trying an app must store its id as the app in use and finish the list.
        first.tryButton.performClick();
        assertEquals("public1", SharedPrefs.getMyAppId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecreatedListKeepsItsOneFragment() {
        started();
        // recreate() destroys the activity and rebuilds it from its saved state, where the
        // fragment manager restores the old fragment; the asserts check that no second fragment
        // was added and that listFragment points at the restored one.
        var controller = Robolectric.buildActivity(AppListActivity.class).setup().recreate();
        AppListActivity activity = controller.get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertSame(fragment(activity), activity.listFragment);
    }

    @Test
    public void addOpensTheEditorWhoseSaveSendsTheAppAndRefreshesTheList() {
        backend.markVip("creator"); // a subscriber, so that the stand-in lets them create apps
        // setUserId makes the app log in as creator; isVip2 turning true shows the login answer
        // has been applied.
        started().setUserId("creator");
        waitFor(MainApp.getInstance()::isVip2);
        int calls = Collections.frequency(backend.calls(), "appList");
        AppListActivity listActivity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        AppListFragment list = listActivity.listFragment;
        settle(list, calls + 1, 10);

        // The add button starts EditAppActivity for a result; Robolectric only records that start,
        // so the test builds the editor itself from the recorded intent.
        list.binding.add.performClick();
        ShadowActivity.IntentForResult add = shadowOf(listActivity).getNextStartedActivityForResult();
        assertEquals(100000, add.requestCode);
        EditAppActivity editor = Robolectric.buildActivity(EditAppActivity.class, add.intent).setup().get();
        EditAppBinding b = ((EditAppFragment) fragment(editor)).binding;
        assertEquals(editor.getString(R.string.app_create), b.title.getText().toString());
        b.nameInput.setText("Tutor");
        b.descInput.setText("Explains things");
        b.publicSwitch.setChecked(true);
        // The picked indexes are checked only through what is sent: index 5 of the memory-length
        // picker must send mem_len 5, and index 2 of the temperature picker must send 0.3.
        b.memLenButton.performClick();
        pick(5);
        b.temperatureButton.performClick();
        pick(2);

        // receiveResult plays back the voice editor's answer as RESULT_OK with a VoiceConfig whose
        // fourth argument, the speed, is 1.2 and whose fifth, the style, is chat.
        b.voiceButton.performClick();
        ShadowActivity.IntentForResult voice = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(EditVoiceActivity.class.getName(), voice.intent.getComponent().getClassName());
        shadowOf(editor).receiveResult(voice.intent, Activity.RESULT_OK, new Intent().putExtra("voice_config",
                new VoiceConfig("en-US-JennyNeural", "1.0", "", "1.2", "chat", "1.0")));
        assertEquals("English (United States)", b.voiceLangText.getText().toString());

        // Save sends appCreateOrModify; for a VIP, BackendStandIn stores the app with status 0 at
        // the head of its list, and the editor must finish with RESULT_OK.
        b.save.performClick();
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Map<String, String> sent = backend.lastParams("appCreateOrModify");
        // Joined so that a single assertion shows all eight sent values; is_public 1 comes from
        // the checked switch.
        assertEquals("Tutor|Explains things|1|5|0.3|en-US-JennyNeural|chat|1.2", String.join("|", sent.get("name"),
                sent.get("desc"), sent.get("is_public"), sent.get("mem_len"), sent.get("temperature"),
                sent.get("voice_name"), sent.get("voice_style"), sent.get("voice_speed")));

        // Handing RESULT_OK for the add intent back to the list must cause one more appList call;
        // with the user's new app first, page one holds Tutor and then public1 to public9, still
        // 10 rows.
        shadowOf(listActivity).receiveResult(add.intent, Activity.RESULT_OK, null);
        settle(list, calls + 2, 10);
        AppListAdapter.AppViewHolder own = row(list, 0);
        assertEquals("Tutor", own.title.getText().toString());
        // Status 0 shows the auditing label where the try label would be, and the edit button
        // appears because the app belongs to the current user.
        assertEquals(listActivity.getString(R.string.auditting), own.tryButton.getText().toString());
        assertEquals(View.VISIBLE, own.editButton.getVisibility());
        // Edit passes the App itself as the serializable "app" extra.
        own.editButton.performClick();
        Intent edit = shadowOf(listActivity).getNextStartedActivityForResult().intent;
        assertEquals("Tutor", ((App) edit.getSerializableExtra("app")).getName());
    }

    @Test
    public void refusedSaveKeepsTheDraftOpensThePlanTabAndANewEditorRestoresIt() {
        // There is no markVip here, so the logged-in guest is not VIP and BackendStandIn refuses
        // appCreateOrModify with code 50010.
        started();
        EditAppActivity editor = Robolectric.buildActivity(EditAppActivity.class).setup().get();
        EditAppBinding b = ((EditAppFragment) fragment(editor)).binding;
        b.nameInput.setText("Draft");
        b.save.performClick();
        // The draft lands in SharedPrefs only after the refused round trip, hence the wait.
        waitFor(() -> SharedPrefs.getEditApp() != null);
        assertEquals("Draft", SharedPrefs.getEditApp().getName());
        // The refusal also opens MainActivity with open_tab 0, while the editor must stay open.
        Intent plan = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals(0, plan.getIntExtra("open_tab", -1));
        assertFalse(editor.isFinishing());

        // An editor built with no intent extras must read the stored draft back into its fields.
        EditAppActivity again = Robolectric.buildActivity(EditAppActivity.class).setup().get();
        assertEquals("Draft", ((EditAppFragment) fragment(again)).binding.nameInput.getText().toString());
    }

    @Test
    public void voiceEditorPickersResetRulesPreviewAndConfirm() {
        MainApp app = started();
        // Matching the arguments with rows() gives full name, pitch 1.2, role Narrator, speed 0.8,
        // style chat, style degree 1.5.
        Intent intent = EditVoiceActivity.launcher.createIntent(app,
                new VoiceConfig("zh-CN-YunxiNeural", "1.2", "Narrator", "0.8", "chat", "1.5"));
        EditVoiceActivity activity = Robolectric.buildActivity(EditVoiceActivity.class, intent).setup().get();
        FragmentEditVoiceBinding b = ((VoiceConfigEditFragment) fragment(activity)).binding;
        assertEquals("Yunxi (male)|Chinese (Mandarin, Simplified)|Narrator|Chat|1.5|0.8|1.2", rows(b));

        b.voiceName.performClick();
        pick(2); // Xiaomo: speed and pitch reset, its first style and role
        assertEquals("Xiaomo (female)|Chinese (Mandarin, Simplified)|Boy|Affectionate|1.0|1.0|1.0", rows(b));

        b.lang.performClick();
        pick(1); // English (United States): its first voice, Jenny, has styles but no roles
        assertEquals(View.GONE, b.voiceRole.getVisibility());
        b.voiceName.performClick();
        pick(2); // Ana has neither
        assertEquals("Ana (female, child)", text(b.voiceName));
        assertEquals(View.GONE, b.voiceStyle.getVisibility());
        assertEquals(View.GONE, b.voiceStyleDegree.getVisibility());
        // Speed index 12 gives 1.2 and pitch index 0 gives 0.5, as the config returned on confirm
        // shows.
        b.voiceSpeed.performClick();
        pick(12);
        b.voicePitch.performClick();
        pick(0);

        ShadowSystemClock.advanceBy(Duration.ofHours(1)); // the voice token expires: preview asks for one
        int tokenCalls = Collections.frequency(backend.calls(), "getAzureToken");
        b.tryButtonLl.performClick();
        // The check is equality, so a preview that asked for two tokens would keep the condition
        // false and time out.
        waitFor(() -> Collections.frequency(backend.calls(), "getAzureToken") == tokenCalls + 1);

        // Confirm must return Ana's full name, pitch 0.5, no role, speed 1.2, and an empty style
        // and degree, since Ana has no styles.
        b.confirm.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new VoiceConfig("en-US-AnaNeural", "0.5", "", "1.2", "", ""),
                shadowOf(activity).getResultIntent().getSerializableExtra("voice_config"));

        // A second editor built from the same intent and closed with back must give
        // RESULT_CANCELED and no result data.
        EditVoiceActivity cancelled = Robolectric.buildActivity(EditVoiceActivity.class, intent).setup().get();
        ((VoiceConfigEditFragment) fragment(cancelled)).binding.back.performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent());
    }

    @Test
    public void pickedValuesKeepADecimalPointUnderACommaLocale() {
        Locale locale = Locale.getDefault();
        // Under Locale.GERMANY a formatted 1.2 would read "1,2"; the assertion expects speed
        // "1.2", so the picked value must keep its point. The finally puts the old default back so
        // later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            Intent intent = EditVoiceActivity.launcher.createIntent(started(),
                    new VoiceConfig("zh-CN-YunxiNeural", "1.2", "Narrator", "0.8", "chat", "1.5"));
            EditVoiceActivity activity = Robolectric.buildActivity(EditVoiceActivity.class, intent).setup().get();
            FragmentEditVoiceBinding b = ((VoiceConfigEditFragment) fragment(activity)).binding;
            b.voiceSpeed.performClick();
            pick(12);
            b.confirm.performClick();
            assertEquals(new VoiceConfig("zh-CN-YunxiNeural", "1.2", "Narrator", "1.2", "chat", "1.5"),
                    shadowOf(activity).getResultIntent().getSerializableExtra("voice_config"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * The seven rows in display order, joined with "|", so one assertEquals compares the editor's
     * whole state.
     */
    static String rows(FragmentEditVoiceBinding b) {
        return String.join("|", text(b.voiceName), text(b.lang), text(b.voiceRole), text(b.voiceStyle),
                text(b.voiceStyleDegree), text(b.voiceSpeed), text(b.voicePitch));
    }
}
