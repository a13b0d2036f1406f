/*
 * Holds the app's global audio state. Short effects go through a one-stream SoundPool and a map
 * from sound resource ids to loaded sample ids, and initSounds() must run before playSound or
 * stopSound. Spoken replies play from a file through one MediaPlayer kept in lastPlayer, which
 * stopReply and the completion handler release and clear. The TTS file in the cache directory is
 * emptied when a reply finishes or is cut off.
 */
package app.util;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.dalrifen.hellochat.MainApp;

import java.io.File;
import java.util.HashMap;

import res.SoundIds;

public class AppInitializer {

    public static MediaPlayer lastPlayer;
    public static SoundPool soundPool;
    /**
     * Keys are the SoundIds resource ids; values are the sample ids that SoundPool.load returned.
     */
    public static HashMap<Integer, Integer> soundIds = new HashMap<>();

    public static File getTtsFile() {
        File file = new File(MainApp.getInstance().getCacheDir(), "tts.mp3");
        return file;
    }

    public static void initSounds() {
        // Only the first call builds the pool, so repeated calls do not load the samples again.
        if (soundPool == null) {
            AudioAttributes.Builder attrs = new AudioAttributes.Builder();
            attrs.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            attrs.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
            // A maximum of one stream means at most one effect sounds at a time.
            soundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(attrs.build()).build();
            soundIds.put(SoundIds.soundIdTest, soundPool.load(MainApp.getInstance(), SoundIds.soundIdTest, 1));
            soundIds.put(SoundIds.soundIdClick, soundPool.load(MainApp.getInstance(), SoundIds.soundIdClick, 1));
            soundIds.put(SoundIds.soundIdBgVoice2, soundPool.load(MainApp.getInstance(), SoundIds.soundIdBgVoice2, 1));
        }
    }

    public static int playSound(int soundId) {
        return playSoundWithLoop(soundId, false);
    }

    public static int playSoundWithLoop(int soundId, boolean loop) {
        // A sound that was never loaded returns -1, the same value stopSound skips.
        Integer key = soundIds.get(soundId);
        if (key != null) {
            // Plays at full volume on both channels and at normal rate. A loop count of -1 repeats
            // until stopped, while 0 plays once. The result is the stream id to pass to stopSound.
            return soundPool.play(key, 1, 1, 1, loop ? -1 : 0, 1);
        }
        return -1;
    }

    public static void stopSound(int streamId) {
        if (streamId != -1) {
            soundPool.stop(streamId);
        }
    }

    /**
     * Only a player that is still playing is stopped and has the TTS file emptied; the player is
     * released and the reference cleared either way, and the completion callback is not run.
     */
    public static void stopReply() {
        LogUtil.debug("SoundPlayer", "stopLastReply");
        if (lastPlayer != null && lastPlayer.isPlaying()) {
            lastPlayer.stop();
            LogUtil.debug("SoundPlayer", "stopLastReply, stopped");
            // Writing an empty array leaves a zero-length TTS file in place of the old audio.
            CacheFileStore.writeBytes(new byte[0], getTtsFile());
        }
        if (lastPlayer != null) {
            lastPlayer.release();
        }
        lastPlayer = null;
    }

    /**
     * prepare() is synchronous and blocks the calling thread. An earlier player is not stopped
     * here. On any failure the new player is released, lastPlayer keeps its old value, and the
     * callback runs at once.
     */
    public static void playReply(Runnable callback, String path, boolean loop) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.getDuration();
            player.setLooping(loop);
            player.setOnCompletionListener(mp -> onReplyFinished(callback, mp));
            LogUtil.debug("SoundPlayer", "playLastReply: " + player.getDuration());
            player.start();
            // lastPlayer is set only after start() returns without throwing.
            lastPlayer = player;
        } catch (Exception err) {
            player.release();
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Runs the caller's callback first, then empties the TTS file and marks it for deletion at JVM
     * exit, and finally drops and releases the player.
     */
    public static void onReplyFinished(Runnable callback, MediaPlayer mp) {
        if (callback != null) {
            callback.run();
        }
        CacheFileStore.writeBytes(new byte[0], getTtsFile());
        getTtsFile().deleteOnExit();
        lastPlayer = null;
        mp.release();
    }
}
