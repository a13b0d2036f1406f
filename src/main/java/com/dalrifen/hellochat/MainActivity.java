/*
 * Hosts a three-tab screen whose fragments (ChargeFragment, VoiceFragment and SettingsFragment)
 * are created lazily and swapped into one container, and ties it to a bound speech recognition
 * service. onCreate requests permissions; once they are granted, onPermissionsResult starts and
 * binds the service, and the connection stores it in speechService, which stays null until then,
 * so most calls check it first. Service events arrive on the main thread through EventBus and
 * drive the recording animation, the voice fragment's list, and the pay, quota and countdown
 * dialogs. The activity also handles audio focus and routing, a share overlay with a circular
 * reveal, and posting a web page link through the WeChat API.
 */
package com.dalrifen.hellochat;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.dalrifen.hellochat.azure.ChatTaskMessage;
import com.dalrifen.hellochat.azure.SpeechRecognitionService;
import com.dalrifen.hellochat.bean.ApiUserInfo;
import com.dalrifen.hellochat.wxapi.WXEntryActivity;

import app.binding.ActivityMainBinding;

import java.util.List;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permission.PermissionUtils;

import rom.RomUtils;
import rom.RomType;

import app.chat.ui.ChargeFragment;
import app.chat.ui.CountDownDialog;
import app.chat.ui.SettingsFragment;
import app.chat.ui.VoiceFragment;

import app.util.SharedPrefs;
import app.util.AppInitializer;
import app.util.AppUtils;
import app.util.LogUtil;
import app.util.MultiClickListener;

public class MainActivity extends AppCompatActivity {

    public ActivityMainBinding binding;
    /**
     * Indexed by tab number: 0 holds the ChargeFragment, 1 the VoiceFragment and 2 the
     * SettingsFragment. Each slot stays null until selectTab first shows that tab, and is reused
     * after that.
     */
    public Fragment[]          fragments         = new Fragment[3];
    public CountDownDialog     speechDialog;
    public Dialog              nameDialog;
    public MultiClickListener  tabHighlighter;
    public AudioManager.OnAudioFocusChangeListener focusListener;
    public AudioFocusRequest   focusRequest;
    public SpeechRecognitionService speechService;
    /**
     * On connect the service is stored and stopRecognition is called at once, so a newly bound
     * service starts out not listening.
     */
    public ServiceConnection   serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LogUtil.info("MainActivity", "onServiceConnected");
            speechService = ((SpeechRecognitionService.LocalBinder) iBinder).getService();
            speechService.stopRecognition();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
        }
    };
    /**
     * Holds -1 until the first selectTab call, which onCreate always makes.
     */
    public int                 currentTab        = -1;
    public Intent              serviceIntent;
    public boolean             serviceBound      = false;
    /**
     * Snapshot of the stored app id, taken when the activity object is built. onResume compares it
     * with the current value to push a change to the service and the voice fragment.
     */
    public String              cachedUserId      = SharedPrefs.getMyAppId();

    public MainActivity() {
        // This listener is attached to the voice button in onCreate and is given the two handlers
        // below to call. selectTab switches its direct mode for each tab.
        tabHighlighter = new MultiClickListener(this::onVoiceButtonClicked, this::onVoiceStopRequested);
    }

    /**
     * A press while the voice tab is showing starts recording. From any other tab it only switches
     * to the voice tab, so a second press is needed to record.
     */
    private void onVoiceButtonClicked() {
        if (currentTab == 1) {
            startRecordingIfPermitted();
        }
        else {
            selectTab(1);
        }
    }

    /**
     * Pending tasks are cancelled first, then the stop sound plays, the voice tab is shown if
     * needed, and recognition is stopped. Each service call is skipped while the service is not
     * bound.
     */
    private void onVoiceStopRequested() {
        if (speechService != null) {
            speechService.cancelAllTaskAsync();
        }
        AppInitializer.playSound(R.raw.stopped);
        if (currentTab != 1) {
            selectTab(1);
        }
        if (speechService != null) {
            speechService.stopRecognition();
        }
    }

    private void onAccountTabClicked(View button) {
        selectTab(0);
    }

    private void onSettingsTabClicked(View button) {
        selectTab(2);
    }

    private void onOverlayClicked(View view) {
        hideOverlay();
    }

    private void onShareChatClicked(View view) {
        shareToWeChat(0);
    }

    private void onShareTimelineClicked(View view) {
        shareToWeChat(1);
    }

    /**
     * Runs when the countdown dialog opened for event type 5 calls back. It forwards the message's
     * task id, ready flag and prompt to the service. speechService is used without a null check,
     * so the service must be bound by then. null is returned for the Unit result.
     */
    private Unit onSpeechPrepared(ChatTaskMessage message) {
        speechService.requestForCheckImageChat(
                message.getTaskId(),
                message.isReady(),
                message.getPrompt()
        );
        return null;
    }

    /**
     * When the request reports granted, the service is started and then bound. Starting it keeps
     * it running on its own after unbinding, and BIND_AUTO_CREATE creates it if it is not already
     * running. A denied request leaves serviceIntent null, which makes the later unbind and stop
     * calls do nothing.
     */
    private void onPermissionsResult(boolean granted, List<String> grantedPermissions, List<String> deniedPermissions) {
        if (!granted) {
            return;
        }
        serviceIntent = new Intent(this, SpeechRecognitionService.class);
        startService(serviceIntent);
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * The text field is looked up on the dialog because the dialog's view was inflated from a
     * layout resource. Blank or whitespace-only input is ignored; otherwise the recording
     * animation is stopped and the text is sent to the service if it is bound. The field is
     * cleared in every case, so the reused dialog opens empty next time.
     */
    private void onNameInputConfirmed(DialogInterface dialog, int which) {
        if (dialog instanceof AlertDialog d) {
            EditText textField = d.findViewById(R.id.dialog_edit_name);
            String inputText = textField.getText().toString().trim();
            if (!TextUtils.isEmpty(inputText)) {
                setRecordingAnimation(false);
                if (speechService != null) {
                    speechService.handleKeyboardInput(inputText);
                }
            }
            textField.setText("");
        }
    }

    /**
     * Both the pay dialog and the quota dialog send the user to tab 0.
     */
    private void onPayDialogConfirmed(DialogInterface dialog, int which) {
        selectTab(0);
    }

    private void onQuotaDialogConfirmed(DialogInterface dialog, int which) {
        selectTab(0);
    }

    public static ActivityMainBinding getBinding(MainActivity instance) {
        return instance.binding;
    }

    /**
     * Focus changes arrive here but are ignored. This method serves as the listener for the legacy
     * focus request on API 28 and below.
     */
    public static void onAudioFocusChanged(int focusChange) {
    }

    public static void setSpeechService(MainActivity instance, SpeechRecognitionService service) {
        instance.speechService = service;
    }

    public static SpeechRecognitionService getSpeechService(MainActivity instance) {
        return instance.speechService;
    }

    public static void setServiceBound(MainActivity instance, boolean bound) {
        instance.serviceBound = bound;
    }

    /**
     * Appends the current time in milliseconds to the prefix, or uses the time alone when the
     * prefix is null; for example, "webpage" at 12345 ms gives "webpage12345".
     */
    public final String makeTransactionId(String md5) {
        return md5 == null
                ? String.valueOf(System.currentTimeMillis())
                : md5 + System.currentTimeMillis();
    }

    /**
     * Every tab except voice first cancels the service's pending tasks. The chosen tab is
     * recorded, its fragment is created on first use, and the icons and colours are set so that
     * only that tab is highlighted. Any index other than 0 or 1 takes the settings branch, but
     * fragments[tabIndex] is indexed directly, so only 0, 1 and 2 are valid.
     */
    public final void selectTab(final int tabIndex) {
        if (tabIndex != 1 && speechService != null) {
            speechService.cancelAllTaskAsync();
        }
        currentTab = tabIndex;
        if (tabIndex == 0) {
            tabHighlighter.setDirectMode(true);
            if (fragments[tabIndex] == null) {
                fragments[tabIndex] = new ChargeFragment();
            }
            binding.accountIcon.setImageResource(R.mipmap.account_select);
            binding.accountText.setTextColor(getResources().getColor(R.color.blue));
            binding.settingsIcon.setImageResource(R.mipmap.settings);
            binding.settingsText.setTextColor(getResources().getColor(R.color.black_9));
        }
        else if (tabIndex == 1) {
            tabHighlighter.setDirectMode(false);
            if (fragments[tabIndex] == null) {
                fragments[tabIndex] = new VoiceFragment();
            }
            binding.accountIcon.setImageResource(R.mipmap.account);
            binding.accountText.setTextColor(getResources().getColor(R.color.black_9));
            binding.settingsIcon.setImageResource(R.mipmap.settings);
            binding.settingsText.setTextColor(getResources().getColor(R.color.black_9));
            binding.voiceButton.setBackgroundResource(R.drawable.circle);
            binding.voiceText.setTextColor(getResources().getColor(R.color.blue));
        }
        else {
            tabHighlighter.setDirectMode(true);
            if (fragments[tabIndex] == null) {
                fragments[tabIndex] = new SettingsFragment();
            }
            binding.accountIcon.setImageResource(R.mipmap.account);
            binding.accountText.setTextColor(getResources().getColor(R.color.black_9));
            binding.settingsIcon.setImageResource(R.mipmap.settings_select);
            binding.settingsText.setTextColor(getResources().getColor(R.color.blue));
        }
        // On non-voice tabs the voice button is greyed out and the recording animation is stopped.
        if (tabIndex != 1) {
            binding.voiceButton.setBackgroundResource(R.drawable.circle_disable);
            binding.voiceText.setTextColor(getResources().getColor(R.color.black_9));
            setRecordingAnimation(false);
        }
        // replace drops whatever fragment was in the container, and the tag is "fragment" plus the
        // index, for example "fragment1". commit schedules the swap rather than running it before
        // this method returns.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragments[tabIndex], "fragment" + tabIndex);
        ft.commit();
    }

    /**
     * Resets the audio mode and unmutes the microphone on every resume. On the four ROM types
     * listed, an A2DP connection routes audio through Bluetooth SCO, with communication mode set
     * first on MIUI and FuntouchOS; without one, SCO is turned off and the speaker is used. Other
     * ROMs keep their default routing.
     */
    public final void configureAudioRoute() {
        AudioManager audioMgr = (AudioManager) MainApp.getInstance().getSystemService(AUDIO_SERVICE);
        audioMgr.setMode(AudioManager.MODE_NORMAL);

        audioMgr.setMicrophoneMute(false);

        // open speaker if no bluetooth connected
        RomType romType = RomUtils.getRomType();
        if (romType == RomType.MIUI
                || romType == RomType.EMUI
                || romType == RomType.FuntouchOS
                || romType == RomType.ColorOS) {
            if (audioMgr.isBluetoothA2dpOn()) { //请尝试使用isBluetoothA2dpOn()判断蓝牙是否开启
                if (romType == RomType.MIUI || romType == RomType.FuntouchOS) {
                    audioMgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }
                audioMgr.setBluetoothScoOn(true);
                audioMgr.startBluetoothSco();
            }
            else {
                audioMgr.setBluetoothScoOn(false);
                audioMgr.stopBluetoothSco();
                audioMgr.setSpeakerphoneOn(true);
            }
        }

        // should request system audio again
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // Audio focus is requested again on every call. From API 29 on, the request object is
            // built once and reused, so onBackPressed can abandon that same request.
            if (focusRequest == null) {
                AudioAttributes aa = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                focusRequest = new AudioFocusRequest
                        .Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(aa)
                        .build();
            }
            audioMgr.requestAudioFocus(focusRequest);
        }
        else {
            // On API 28 and below, the static listener is kept in focusListener so that
            // onBackPressed can abandon focus with the same listener.
            audioMgr.requestAudioFocus(focusListener = MainActivity::onAudioFocusChanged,
                    AudioManager.STREAM_MUSIC, //default music stream
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Recording starts only when RECORD_AUDIO is already granted: a start sound plays, and the
     * service is asked to listen if it is bound. Otherwise the full permission set is requested,
     * and a grant starts the service through onPermissionsResult instead of recording right away.
     */
    public final void startRecordingIfPermitted() {
        int permissionCheck = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.RECORD_AUDIO);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            AppInitializer.playSound(R.raw.en);
            if (speechService != null) {
                speechService.tryListenSpeech();
            }
        }
        else if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            requestPermissions();
        }
    }

    /**
     * Shrinks the share overlay from full radius to zero around its centre and sets it GONE only
     * when the animation ends, so it stays visible while it shrinks. The radius is the distance
     * from the centre to a corner; for example, a 1080 by 1920 view gives a centre of (540, 960)
     * and a radius of about 1101.
     */
    public final void hideOverlay() {
        int cx = (binding.shareLayout.getWidth()) / 2;
        int cy = (binding.shareLayout.getHeight()) / 2;
        float finalRadius = (float) Math.hypot(cx, cy);
        Animator anim =
                ViewAnimationUtils.createCircularReveal(binding.shareLayout, cx, cy, finalRadius, 0);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                binding.shareLayout.setVisibility(View.GONE);
            }
        });
        anim.start();
    }

    /**
     * Below API 28 three permissions are requested; from 28 on, FOREGROUND_SERVICE is added in
     * front. The result goes to onPermissionsResult.
     */
    public final void requestPermissions() {
        String[] permissions;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            permissions = new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }
        else {
            permissions = new String[]{
                Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }

        PermissionUtils.createRequestBuilder(this)
                .buildRequest(permissions)
                .request(this::onPermissionsResult);
    }

    /**
     * The indicator's drawable must be an AnimationDrawable, or the cast throws. The animation is
     * started before the view is shown and stopped before it is hidden.
     */
    public final void setRecordingAnimation(boolean enable) {
        if (enable) {
            ((AnimationDrawable) binding.recordingIndicator.getDrawable()).start();
            binding.recordingIndicator.setVisibility(View.VISIBLE);
        }
        else {
            ((AnimationDrawable) binding.recordingIndicator.getDrawable()).stop();
            binding.recordingIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * The overlay is hidden first, even when nothing is sent because no config is loaded. The
     * message links to a fixed page, uses the app name as both title and description, and uses the
     * launcher icon as its thumbnail. scene is passed through as given: 0 from the chat button and
     * 1 from the timeline button.
     */
    public final void shareToWeChat(int scene) {
        hideOverlay();
        if (MainApp.getInstance().getConfig() == null) {
            return;
        }
        // 初始化一个WXWebpageObject对象
        String url = "https://app.example";
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title =  getString(R.string.app_name);
        msg.description = msg.title;
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        msg.thumbData = AppUtils.bitmapToByteArray(bmp, true);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransactionId("webpage");
        req.message = msg;
        req.scene = scene;

        // 调用api接口，发送数据到微信
        WXEntryActivity.getWxApi().sendReq(req);
    }

    /**
     * The checks run in order: without isVip2 the pay dialog opens, and an exceeded quota opens
     * the quota dialog. Only when both pass is the voice tab shown and the input dialog opened.
     * The dialog is built once and reused, and its negative button only dismisses it.
     */
    public void showInputDialog() {
        if (!MainApp.getInstance().isVip2()) {
            showPayDialog();
            return;
        }
        if (MainApp.getInstance().isQuotaExceeded()) {
            showQuotaDialog();
            return;
        }
        if (currentTab != 1) {
            selectTab(1);
        }
        if (nameDialog == null) {
            nameDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.input_msg)
                    .setView(R.layout.item_edit_name)
                    .setPositiveButton(R.string.ok, this::onNameInputConfirmed)
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }
        nameDialog.show();
    }

    /**
     * Plays the alarm sound and builds a new dialog on each call; showQuotaDialog below does the
     * same with its own texts.
     */
    public final void showPayDialog() {
        AppInitializer.playSound(R.raw.alarm);
        new AlertDialog.Builder(this)
                .setTitle(R.string.pay_title)
                .setMessage(R.string.pay_msg)
                .setNeutralButton(R.string.ok, this::onPayDialogConfirmed)
                .create()
                .show();
    }

    public final void showQuotaDialog() {
        AppInitializer.playSound(R.raw.alarm);
        new AlertDialog.Builder(this)
                .setTitle(R.string.quota_title)
                .setMessage(R.string.quota_msg)
                .setNeutralButton(R.string.ok, this::onQuotaDialogConfirmed)
                .create()
                .show();
    }

    /**
     * Mirror of hideOverlay: the overlay is made visible before the reveal grows from radius zero
     * to the corner distance, so the growing circle can be seen.
     */
    public void showOverlay() {
        int cx = (binding.shareLayout.getWidth()) / 2;
        int cy = (binding.shareLayout.getHeight()) / 2;
        float finalRadius = (float) Math.hypot((double) cx, (double) cy);
        Animator anim =
                ViewAnimationUtils.createCircularReveal(binding.shareLayout, cx, cy, 0, finalRadius);
        binding.shareLayout.setVisibility(View.VISIBLE);
        anim.start();
    }

    /**
     * Unbinds only when a bind was attempted, which serviceIntent being set shows. Clearing
     * serviceConnection makes a second call, such as from onBackPressed followed by onDestroy,
     * skip the unbind.
     */
    public final void unbindSpeechService() {
        if (serviceConnection != null && serviceIntent != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    /**
     * Back first closes an open share overlay and keeps the activity. Otherwise the activity
     * finishes, and the service is unbound and stopped whatever getBgActive returns. Audio focus
     * is given up with the request or listener that configureAudioRoute stored.
     */
    @Override
    public void onBackPressed() {
        if (binding.shareLayout.getVisibility() == View.VISIBLE) {
            hideOverlay();
        }
        else {
            super.onBackPressed();
            unbindSpeechService();
            if (serviceIntent != null) {
                stopService(serviceIntent);
            }
            AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                audioManager.abandonAudioFocusRequest(focusRequest);
            }
            else {
                audioManager.abandonAudioFocus(focusListener);
            }
        }
    }

    /**
     * Requests focus once at creation; from API 27 the request is a local object, separate from
     * the focusRequest field used later. The activity then registers with EventBus, inflates the
     * layout and wires the clicks. Permissions are requested on every create, and the first tab is
     * voice when isAzureTokenValid passes and account otherwise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            AudioAttributes.Builder attributes = new AudioAttributes.Builder();
            attributes.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            attributes.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
            AudioFocusRequest focusRequest = new AudioFocusRequest
                    .Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(attributes.build())
                    .build();
            audioManager.requestAudioFocus(focusRequest);
        }
        else {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        LogUtil.debug("MainActivity", "onCreate: " + hashCode());
        EventBus.getDefault().register(this);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        ((View) binding.accountText.getParent()).setOnClickListener(this::onAccountTabClicked);
        ((View) binding.settingsText.getParent()).setOnClickListener(this::onSettingsTabClicked);
        // The two tabs above listen on their labels' parent views, while the voice button uses
        // tabHighlighter.
        binding.voiceButton.setOnClickListener(tabHighlighter);
        binding.shareLayout.setOnClickListener(this::onOverlayClicked);
        binding.shareChat.setOnClickListener(this::onShareChatClicked);
        binding.shareTimeline.setOnClickListener(this::onShareTimelineClicked);

        requestPermissions();
        if (MainApp.getInstance().isAzureTokenValid()) {
            selectTab(1);
        }
        else {
            selectTab(0);
        }
        setRecordingAnimation(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        unbindSpeechService();
        // The service is stopped only when getBgActive() is 0. Otherwise it keeps running
        // after the activity is gone.
        if (SharedPrefs.getBgActive() == 0 && serviceIntent != null) {
            stopService(serviceIntent);
        }
        // Replacing the array drops this instance's references to the fragments it created.
        fragments = new Fragment[3];
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An "open_tab" extra selects that tab when the activity is already running. Because the
        // extra's presence is checked first, the 0 default is not reached.
        if (intent.hasExtra("open_tab")) {
            selectTab(intent.getIntExtra("open_tab", 0));
        }
    }

    /**
     * Audio routing and focus are redone on each resume. When the stored app id has changed and
     * the voice fragment exists, the new id goes to the service and to the fragment. If the
     * fragment does not exist yet, cachedUserId keeps the old value, so a later resume still picks
     * up the change.
     */
    @Override
    public void onResume() {
        super.onResume();
        configureAudioRoute();
        String currentAppId = SharedPrefs.getMyAppId();
        if (!TextUtils.equals(currentAppId, cachedUserId)
                && fragments[1] != null) {
            cachedUserId = currentAppId;
            if (speechService != null) {
                speechService.setAppId(currentAppId);
            }
            ((VoiceFragment) fragments[1]).setSelectedAppId(cachedUserId);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Listening stops when the activity is no longer visible, unless getBgActive returns a
        // nonzero value, in which case the service is left as it is.
        if (SharedPrefs.getBgActive() == 0 && speechService != null) {
            speechService.stopListening();
        }
    }

    /**
     * Events are delivered on the main thread, so views and dialogs can be changed directly. Types
     * 1 and 2 cast fragments[1] to VoiceFragment, so the voice tab must have been shown before
     * they arrive. Type 1 shows the animation when isFirst is true and hides it otherwise, and on
     * the last message removes the entry with that timestamp. Types 3 and 4 open the pay and quota
     * dialogs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeechServiceEvent(ChatTaskMessage message) {
        switch (message.getType()) {
            case 1:
                setRecordingAnimation(message.isFirst());
                if (message.isLast()) {
                    ((VoiceFragment) fragments[1]).removeMessage(message.getTaskTimestamp());
                }
                break;

            case 2:
                ((VoiceFragment) fragments[1]).refreshList();
                break;

            case 3:
                showPayDialog();
                break;

            case 4:
                showQuotaDialog();
                break;

            case 5:
                // Each type 5 event builds a new dialog and overwrites speechDialog, so a type 6
                // event dismisses only the most recent one.
                speechDialog = new CountDownDialog(MainActivity.this, message.getProgress(), message.getTaskId(), () -> onSpeechPrepared(message));
                speechDialog.show();
                break;

            case 6: {
                if (speechDialog != null) {
                    speechDialog.dismiss();
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * User info events are received but change nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChange(ApiUserInfo data) {
    }
}
