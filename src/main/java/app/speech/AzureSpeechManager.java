/*
 * Drives microphone speech input through the Azure Speech SDK and switches between wake-word
 * detection and continuous speech recognition. Results are posted as SpeechResult events on the
 * default EventBus. One shared MicAudioStream feeds whichever recognizer is active. The SDK's
 * asynchronous futures are waited on a cached thread pool through awaitAsync, and the callbacks
 * then close recognizers or switch modes. listenKeyword either stops speech recognition and
 * switches to keyword detection, or starts keyword detection directly. listenSpeech runs
 * recognizeSpeech on the pool, guarded by speechActive.
 */
package app.speech;

import android.text.TextUtils;
import android.util.Log;

import com.microsoft.cognitiveservices.speech.CancellationDetails;
import com.microsoft.cognitiveservices.speech.KeywordRecognitionModel;
import com.microsoft.cognitiveservices.speech.KeywordRecognitionResult;
import com.microsoft.cognitiveservices.speech.KeywordRecognizer;
import com.microsoft.cognitiveservices.speech.PropertyId;
import com.microsoft.cognitiveservices.speech.RecognitionResult;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionEventArgs;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.dalrifen.hellochat.MainApp;
import com.dalrifen.hellochat.bean.ApiAzureToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import app.util.LogUtil;
import app.util.WakeupManager;

public class AzureSpeechManager {

    /**
     * Lazily created shared instance; getInstance builds it on the first call.
     */
    public static AzureSpeechManager instance;


    /**
     * Non-null only during a speech session: set by ensureRecognizer, and cleared by
     * switchToKeywordRecognition, onSpeechStopped and release.
     */
    public SpeechRecognizer recognizer;

    /**
     * Replaced with a fresh recognizer each time keyword listening restarts.
     */
    public KeywordRecognizer keywordRecognizer;
    /**
     * Loaded from the wake-up config path in init and reloaded by loadKeywordModel.
     */
    public KeywordRecognitionModel keywordModel;

    /**
     * The single live microphone stream; createAudioInput closes the previous one before opening
     * another.
     */
    public MicAudioStream audioInput;
    /**
     * Cached pool, so each blocking future wait gets its own thread and does not hold up the
     * others.
     */
    public ExecutorService executor;
    /**
     * Set true on entry to recognizeSpeech and false on its exit or in stopListening; listenSpeech
     * does nothing while it is true.
     */
    public AtomicBoolean speechActive = new AtomicBoolean(false);

    public static AzureSpeechManager getInstance() {
        if (instance == null) {
            instance = new AzureSpeechManager();
        }
        return instance;
    }

    /**
     * Runs init so the executor and keyword model exist before any other call.
     */
    public AzureSpeechManager() {
        init();
    }

    /**
     * Nulling the field makes a second call a no-op.
     */
    public final void closeAudioInput() {
        if (audioInput != null){
            audioInput.close();
            audioInput = null;
        }
    }

    /**
     * Does nothing when no keyword recognizer exists, and in that case the speech recognizer and
     * audio stream are left as they are.
     */
    public void release(){
        if (keywordRecognizer == null){
            return;
        }
        // The stop future is waited on a pool thread, and the recognizer is closed there once its
        // stop completes.
        KeywordRecognizer stopping = keywordRecognizer;
        // The field is cleared before the stop completes, so later calls never reuse a recognizer
        // that is stopping. The local copy is what gets closed.
        Future<Void> future = keywordRecognizer.stopRecognitionAsync();
        keywordRecognizer = null;
        awaitAsync(future, unused -> { stopping.close(); onKeywordStopped(unused); });

        if (recognizer != null){
            SpeechRecognizer speechRecognizer = recognizer;
            // The speech recognizer is stopped and closed the same way, through a captured local
            // reference.
            awaitAsync(recognizer.stopContinuousRecognitionAsync(), v -> speechRecognizer.close());
            recognizer = null;
        }

        // Runs right after the stops are requested, without waiting for them to finish.
        closeAudioInput();
    }

    public final void init() {
        executor = Executors.newCachedThreadPool();
        keywordModel = KeywordRecognitionModel.fromFile(WakeupManager.Companion.getInstance().getWakeupConfigPath());
    }

    /**
     * Rereads the model from the config path, for example after the wake word changed, then
     * restarts keyword listening with it.
     */
    public void loadKeywordModel(){
        keywordModel = KeywordRecognitionModel.fromFile(WakeupManager.Companion.getInstance().getWakeupConfigPath());
        listenKeyword();
    }

    public void listenKeyword(){
        LogUtil.debug("AzureManager", "listenKeyword: ");
        Future future;
        ResultCallback callback;

        if (recognizer != null){
            // When speech recognition is active, the switch to keyword mode happens in the
            // callback on a pool thread after the stop completes.
            future = recognizer.stopContinuousRecognitionAsync();
            callback = (ResultCallback<Void>) this::switchToKeywordRecognition;
        }else {
            if (keywordRecognizer != null){
                KeywordRecognizer old = keywordRecognizer;
                // The old keyword recognizer is closed asynchronously. The new one is created at
                // once, and createAudioInput closes the stream the old one was reading.
                awaitAsync(old.stopRecognitionAsync(), unused -> old.close());
                keywordRecognizer = null;
            }
            keywordRecognizer = new KeywordRecognizer(AudioConfig.fromStreamInput(createAudioInput()));
            future = keywordRecognizer.recognizeOnceAsync(keywordModel);
            // Posts a type-0 event unless the keyword recognition was canceled.
            callback = (ResultCallback<KeywordRecognitionResult>) AzureSpeechManager::onKeywordResult;
        }
        awaitAsync(future, callback);
    }

    /**
     * Runs on a pool thread after the speech stop completes, and blocks that thread until a
     * keyword is detected or detection is canceled.
     */
    private void switchToKeywordRecognition(Void unused){
        recognizer.close();
        recognizer = null;
        // A keyword recognizer left from before speech is closed once its stop completes.
        if (keywordRecognizer != null){
            KeywordRecognizer old = keywordRecognizer;
            awaitAsync(old.stopRecognitionAsync(), v -> old.close());
        }
        // The new recognizer gets a fresh audio stream; the speech recognizer's stream is closed
        // by createAudioInput.
        keywordRecognizer = new KeywordRecognizer(AudioConfig.fromStreamInput(createAudioInput()));

        try{
            final KeywordRecognitionResult result = keywordRecognizer.recognizeOnceAsync(keywordModel).get();
            // Checks result.
            if (result.getReason() != ResultReason.Canceled){
                SpeechResult speechResult = new SpeechResult();
                speechResult.type = 0;
                speechResult.text = result.getText();
                EventBus.getDefault().post(speechResult);
            }
        } catch (InterruptedException | ExecutionException e) {
            LogUtil.error("AzureManager", "switchToKeywordRecognition: ", e);
        }
    }

    public static void onKeywordStopped(Void unused) {
        LogUtil.debug("AzureManager", "listenKeyword: ");
    }

    /**
     * Logs the result and posts a type-0 SpeechResult with the detected text, except when the
     * reason is Canceled.
     */
    public static void onKeywordResult(KeywordRecognitionResult result) {
        LogUtil.debug("AzureManager", "listenKeyword: " + result.toString());

        if (result.getReason() != ResultReason.Canceled){
            SpeechResult speechResult = new SpeechResult();
            speechResult.type = 0;
            speechResult.text = result.getText();
            EventBus.getDefault().post(speechResult);
        }
    }

    /**
     * Closes any current stream first, so at most one recorder holds the microphone.
     */
    public final MicAudioStream createAudioInput(){
        closeAudioInput();
        audioInput = new MicAudioStream();
        return audioInput;
    }

    /**
     * Blocks a pool thread on future.get() and then calls the callback on that thread. If get
     * throws, the callback is not run.
     */
    public final <T> void awaitAsync(Future<T> future, ResultCallback<T> callback){
        executor.submit(()->{
            callback.onResult(future.get());
            return null;
        });
    }



    /**
     * Returns false when no valid token is available, which leaves recognizer null. Up to 7000 ms
     * of initial silence is allowed.
     */
    public final boolean ensureRecognizer(){
        if (recognizer == null){
            Log.d("AzureManager", "checkSpeechRecognizer: new Speech instance");
            ApiAzureToken token = MainApp.getInstance().getValidAzureToken();
            if (token != null){
                SpeechConfig config = SpeechConfig.fromAuthorizationToken(token.azureToken, token.region);
                config.setSpeechSynthesisVoiceName(token.synthesis_voice_name_male);
                config.setSpeechRecognitionLanguage(token.recong_lang);
                config.setProperty(PropertyId.SpeechServiceConnection_InitialSilenceTimeoutMs, "7000");
                // Opening a new audio input closes the stream any keyword recognizer was reading.
                recognizer = new SpeechRecognizer(config, AudioConfig.fromStreamInput(createAudioInput()));
                List<Future<?>> tasks = new ArrayList<>();
                // Partial hypotheses go to onRecognizing, and final results go to onRecognized.
                recognizer.recognizing.addEventListener(AzureSpeechManager::onRecognizing);
                recognizer.recognized.addEventListener(this::onRecognized);

            }
            Log.d("AzureManager", "checkSpeechRecognizer: new Speech instance end");
        }

        return recognizer != null;
    }

    /**
     * The get() waits only for recognition to start. Results then arrive through the onRecognizing
     * and onRecognized listeners.
     */
    public final void recognizeSpeech() {
        speechActive.set(true);
        if (!ensureRecognizer()) {
            speechActive.set(false);
            return;
        }
        try{
            LogUtil.debug("AzureManager", "handleSpeech: recognizeOnceAsync");
            SpeechRecognizer speechRecognizer = recognizer;
            speechRecognizer.startContinuousRecognitionAsync().get();
            LogUtil.debug("AzureManager", "handleSpeech: recognizeFinish");

            // If the field was cleared while the start was pending, the instance started here is
            // closed, because no field refers to it any longer.
            if (recognizer == null){
                speechRecognizer.close();
            }

        } catch (ExecutionException |InterruptedException e) {
            LogUtil.error("AzureManager", "handleSpeech: ", e);
        }

        speechActive.set(false);
    }

    /**
     * Hands the blocking start to the pool so the caller's thread is not held.
     */
    public void listenSpeech(){
        if (speechActive.get()){
            LogUtil.debug("AzureManager", "listenSpeech: ignore");
            return;
        }
        executor.submit(this::recognizeSpeech);
    }

    /**
     * speechActive is cleared at once; the recognizer is closed and nulled only after its stop
     * completes.
     */
    public void stopListening(){
        if (recognizer != null){
            awaitAsync(recognizer.stopContinuousRecognitionAsync(), v-> {
                onSpeechStopped(v);
            });
        }
        speechActive.set(false);
    }

    /**
     * Posts only non-empty partial text whose reason is RecognizingSpeech, as type 4.
     */
    public static void onRecognizing(Object o, SpeechRecognitionEventArgs e) {
        final RecognitionResult result = e.getResult();
        String text = result.getText();
        if (!TextUtils.isEmpty(text) && result.getReason() == ResultReason.RecognizingSpeech) {
            SpeechResult speechResult = new SpeechResult();
            speechResult.type = 4;
            speechResult.text = text;
            EventBus.getDefault().post(speechResult);

            LogUtil.debug("AzureManager", "Intermediate result received: " + text );
        }
    }

    /**
     * Maps the result to type 1 for final text or type 2 for failure, stops recognition, and posts
     * only after the stop completes, so one utterance ends the session. The recognizer stays open
     * for reuse.
     */
    private void onRecognized(Object o, SpeechRecognitionEventArgs e) {
        final RecognitionResult result = e.getResult();
        SpeechResult speechResult = new SpeechResult();
        final ResultReason reason = result.getReason();
        if (reason == ResultReason.RecognizedSpeech) {
            speechResult.type = 1;
            speechResult.text = result.getText();
            // Whitespace-only text counts as empty and is reported as a type-2 failure.
            if (TextUtils.isEmpty(speechResult.text.trim())) {
                speechResult.type = 2;
                speechResult.text = "fail: cancel";
            }
            else {
                LogUtil.debug("AzureManager", "Final result received: " + speechResult.text);
            }
        } else if (reason == ResultReason.Canceled) {
            String errorDetails = CancellationDetails.fromResult(result).getErrorDetails();
            speechResult.type = 2;
            speechResult.text = "Recognition failed with " + result.getReason() +
                    ". Did you enter your subscription?" + System.lineSeparator() + errorDetails;
            LogUtil.debug("AzureManager", "handleSpeech: " + speechResult.text);
        } else {
            speechResult.type = 2;
            speechResult.text = "fail:"+ reason ;
            LogUtil.debug("AzureManager", "handleSpeech: " + result);
        }

        LogUtil.debug("AzureManager", "checkSpeechRecognizer: before stop");
        if (recognizer != null){
            awaitAsync(recognizer.stopContinuousRecognitionAsync(), v->{
                deliverAfterStop(speechResult, v);
            });
        }else {
            LogUtil.debug("AzureManager", "checkSpeechRecognizer: after stop");
            EventBus.getDefault().post(speechResult);
        }

    }

    public static void deliverAfterStop(SpeechResult speechResult, Void v) {
        LogUtil.debug("AzureManager", "checkSpeechRecognizer: after stop");
        EventBus.getDefault().post(speechResult);
    }

    /**
     * Closes whatever recognizer the field holds when the stop completes.
     */
    private void onSpeechStopped(Void v){
        recognizer.close();
        recognizer = null;
        Log.d("AzureManager", "stopListenSpeech");
    }


    /**
     * Receives the value of a future waited on by awaitAsync.
     */
    public interface ResultCallback<T>{
        void onResult(T v);
    }

}
