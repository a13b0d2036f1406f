/*
 * Robolectric tests of MainActivity's chat tab, driven through VoiceFragment's views against
 * BackendStandIn and the app's Room database. Before each test, openChatTab stores a chosen app
 * and sets up the activity on tab 1. waitFor then runs the main looper until background loads,
 * backend calls or user-info refreshes take effect. The tests cover the message list, picking and
 * taking photos, the typing animation, clearing, the payment and quota dialogs, the countdown
 * dialog and cancelling a task.
 */
package app.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.room.Room;

import app.message.Message;
import app.message.MessageDao;
import app.util.SharedPrefs;

import backend.BackendStandIn;

import com.dalrifen.hellochat.MainActivity;
import com.dalrifen.hellochat.MainApp;
import com.dalrifen.hellochat.R;
import com.dalrifen.hellochat.applist.AppListActivity;
import com.dalrifen.hellochat.azure.ChatTaskMessage;
import com.dalrifen.hellochat.bean.App;
import com.dalrifen.hellochat.db.room.AppDatabase;
import com.dalrifen.hellochat.view.LetterByLetterTextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** The chat tab (MainActivity's tab 1) and its countdown dialog, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTabTest {
    /**
     * Started once for the class and shared by all its tests.
     */
    static BackendStandIn backend;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    VoiceFragment fragment;

    @BeforeClass
    public static void startBackend() {
        backend = BackendStandIn.startAndPointApp();
    }

    @AfterClass
    public static void stopBackend() {
        backend.shutdown();
    }

    static void waitFor(BooleanSupplier condition) {
        // Runs up to 1000 rounds of idling the main looper and sleeping 10 ms, about 10 seconds in
        // all, so work posted from other threads can land; the final assertion fails the test if
        // the condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Chooses an app as the app list does, then comes back to MainActivity. */
    @Before
    public void openChatTab() {
        var app = new App();
        app.setApp_id("a1");
        app.setName("Tutor");
        // The app is stored before the activity is built, which is why the tab shows "Tutor" in
        // the first test.
        SharedPrefs.setMyApp(app);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.selectTab(1);
        // The fragment and its binding may not exist right after selectTab, so both are awaited
        // before the cast.
        waitFor(() -> activity.fragments[1] != null && ((VoiceFragment) activity.fragments[1]).binding != null);
        fragment = (VoiceFragment) activity.fragments[1];
    }

    static void store(String appId, int uid, String content, long timestamp) throws Exception {
        // Uses the same database name as the app, so rows inserted here reach the fragment's list.
        MessageDao dao = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class, "app_data_base")
                .build().getMessageDao();
        // Room refuses database work on the main thread by default, so the insert runs on a
        // worker; get() blocks until it is done and rethrows any failure.
        Executors.newSingleThreadExecutor().submit(
                () -> dao.insert(new Message(null, uid, content, timestamp, appId, false, 0, ""))).get();
    }

    List<Message> shown() {
        return fragment.adapter.snapshot().getItems();
    }

    @Test
    public void listsTheChosenAppsMessagesNewestFirstOrTheEmptyView() throws Exception {
        assertEquals("Tutor", fragment.binding.appEntrance.getText().toString());
        waitFor(() -> fragment.binding.empty.getVisibility() == View.VISIBLE);

        // Two rows for a1 at 1000 and 3000 and one for another app at 2000. The list must hold
        // only a1's two, newest first, so the uid-1 row at 3000 leads: uids [1, 0].
        store("a1", 0, "question", 1000);
        store("other", 0, "elsewhere", 2000);
        store("a1", 1, "", 3000);
        fragment.refreshList();
        waitFor(() -> shown().size() == 2);
        assertEquals(View.GONE, fragment.binding.empty.getVisibility());
        assertEquals(List.of(1, 0), shown().stream().map(Message::getUid).collect(Collectors.toList()));

        var rv = fragment.binding.recyclerView;
        // RecyclerView creates view holders only during layout, so it is measured and laid out at
        // 1080 by 1920 before one is looked up.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        var reply = (VoiceFragment.MessageHolder) rv.findViewHolderForAdapterPosition(0);
        var left = (app.binding.MsgLeftItemBinding) reply.itemBinding;
        // Position 0 is the uid-1 message with empty content, and its left-side item is expected
        // to show the loading indicator.
        assertEquals(View.VISIBLE, left.itemLoading.getVisibility());

        fragment.removeMessage(shown().get(0).getTimestamp());
        waitFor(() -> shown().size() == 1);
        assertEquals("question", shown().get(0).getContent());

        fragment.binding.appEntrance.performClick();
        assertEquals(AppListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        var other = new App();
        other.setApp_id("other");
        other.setName("Other");
        SharedPrefs.setMyApp(other); // as the app list's "try" does
        // Pausing and resuming makes the fragment read the stored app again, which switches the
        // title and the list to the other app's one message.
        controller.pause().resume();
        assertEquals("Other", fragment.binding.appEntrance.getText().toString());
        waitFor(() -> shown().size() == 1 && "elsewhere".equals(shown().get(0).getContent()));
    }

    @Test
    public void pickingAndTakingAPhotoAddImageMessages() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        waitFor(() -> fragment.binding.empty.getVisibility() == View.VISIBLE); // the first page is loaded

        fragment.binding.llImage.performClick();
        var pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked file's file: URI comes back as the result data, and the tab is expected to
        // turn it into an image message of type 1.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> shown().size() == 1);
        assertEquals(1, shown().get(0).getType());
        assertTrue(shown().get(0).getImageUri().startsWith("file:"));

        fragment.binding.llTakePhoto.performClick();
        var take = shadow.getNextStartedActivityForResult();
        Uri output = take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.dalrifen.hellochat.fileprovider", output.getAuthority());
        // Taking a photo returns no data. The new message uses the URI that was passed as
        // EXTRA_OUTPUT under the app's FileProvider authority, and it leads the list as the
        // newest.
        shadow.receiveResult(take.intent, Activity.RESULT_OK, null);
        waitFor(() -> shown().size() == 2);
        assertEquals(output.toString(), shown().get(0).getImageUri());
        assertEquals("a1", shown().get(0).getAppId());
    }

    @Test
    public void aPickedPhotoIsCopiedBeforeItsUriIsHandedOnAndAnUnreadableOneGivesNone() throws Exception {
        File picked = File.createTempFile("picked", ".jpg");
        // 1 << 22 is 4,194,304 bytes; the copy must have exactly that length.
        Files.write(picked.toPath(), new byte[1 << 22]);
        var contract = new PhotoPickerContract(fragment);
        Uri copy = contract.parseResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(picked.length(), new File(copy.getPath()).length());

        Uri unreadable = Uri.parse("content://media/external/images/media/7");
        // Any read from this URI throws, so parseResult must return null instead of a URI.
        shadowOf(activity.getContentResolver()).registerInputStream(unreadable, new java.io.InputStream() {
            @Override
            public int read() throws java.io.IOException {
                throw new java.io.IOException("unreadable");
            }
        });
        assertNull(contract.parseResult(Activity.RESULT_OK, new Intent().setData(unreadable)));
    }

    @Test
    public void aNewTextRestartsTheTypingInsteadOfASecondChain() {
        var view = new LetterByLetterTextView(activity, null);
        view.animateText("first", 1f);
        view.animateText("second", 1f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After 200 ms only the first letter of the second text shows. "first" starts with f, so
        // "s" shows that the first animation stopped and did not run alongside.
        assertEquals("s", view.getText().toString());
    }

    @Test
    public void clearAsksTheBackendToClearTheChat() {
        fragment.binding.llClear.performClick();
        // The clear button sends clearChat with the chosen app's id, a1.
        waitFor(() -> backend.lastParams("clearChat") != null);
        assertEquals("a1", backend.lastParams("clearChat").get("gpt_app_id"));
    }

    static String latestDialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title.getText().toString();
    }

    @Test
    public void theTextButtonAsksForPaymentThenForQuota() {
        // The first click waits until user info is loaded, so the payment dialog reflects a loaded
        // user who is not VIP.
        waitFor(() -> MainApp.getInstance().getUserInfo() != null);
        fragment.binding.llText.performClick();
        assertEquals(activity.getString(R.string.pay_title), latestDialogTitle());

        // After the token is marked VIP and user info is refreshed, the same click opens the text
        // input dialog.
        backend.markVip(MainApp.getInstance().getToken());
        MainApp.getInstance().refreshUserInfo();
        waitFor(() -> MainApp.getInstance().isVip2());
        fragment.binding.llText.performClick();
        assertEquals(activity.getString(R.string.input_msg), latestDialogTitle());
        // The input dialog is closed before the quota case so that it doesn't stay open under the
        // next one.
        activity.nameDialog.dismiss();

        backend.markOverQuota(MainApp.getInstance().getToken());
        MainApp.getInstance().refreshUserInfo();
        waitFor(() -> MainApp.getInstance().isQuotaExceeded());
        fragment.binding.llText.performClick();
        assertEquals(activity.getString(R.string.quota_title), latestDialogTitle());
    }

    @Test
    public void theCountdownCallsBackAtItsEnd() {
        ShadowChoreographer.setPaused(true); // the dialog's endless spinner would move the clock on
        boolean[] ended = {false};
        // 3 is the countdown length in seconds, as the one-second steps below show. Written as a
        // Java lambda, the Kotlin callback must return Unit.INSTANCE.
        var dialog = new CountDownDialog(activity, 3, "t1", () -> {
            ended[0] = true;
            return Unit.INSTANCE;
        });
        dialog.show();
        TextView count = dialog.findViewById(R.id.count_down);
        assertEquals(activity.getString(R.string.count_down_in_miliseconds, 3), count.getText().toString());
        // Each second of looper time lowers the shown count by one, 3 then 2, and the callback
        // fires only once the third second has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.count_down_in_miliseconds, 2), count.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ended[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ended[0]);
    }

    @Test
    public void cancelTellsTheBackend() {
        // Posting a chat task event on the default EventBus makes the activity show its speech
        // dialog for task t2.
        EventBus.getDefault().post(ChatTaskMessage.FACTORY.createTask("t2", 5, false, "what is this"));
        assertNotNull(activity.speechDialog);
        assertTrue(activity.speechDialog.isShowing());
        activity.speechDialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(activity.speechDialog.isShowing());
        // Cancelling hides the dialog and sends cancelImageChat with the task id and the user's
        // token as userId.
        waitFor(() -> backend.lastParams("cancelImageChat") != null);
        assertEquals("t2", backend.lastParams("cancelImageChat").get("task_id"));
        assertEquals(MainApp.getInstance().getToken(), backend.lastParams("cancelImageChat").get("userId"));
    }
}
