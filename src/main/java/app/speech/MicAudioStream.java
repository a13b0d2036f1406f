/*
 * Feeds 16 kHz, 16-bit mono PCM from the device microphone to the Speech SDK as a pull stream. The
 * SDK calls read to fill its buffers and close when it is done with the stream. The recorder is
 * built and started in the constructor, so capture begins as soon as the object exists.
 */
package app.speech;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.microsoft.cognitiveservices.speech.audio.AudioStreamFormat;
import com.microsoft.cognitiveservices.speech.audio.PullAudioInputStreamCallback;
import com.dalrifen.hellochat.MainApp;

import rom.RomType;
import rom.RomUtils;

public class MicAudioStream extends PullAudioInputStreamCallback {
    /**
     * At 16000 samples per second and 2 bytes per sample, this is 32000 bytes per second; it
     * matches the recorder settings.
     */
    public final AudioStreamFormat format;
    public AudioRecord recorder;

    public MicAudioStream() {
        this.format = AudioStreamFormat.getWaveFormatPCM(16_000, (short) 16, (short) 1);
        initRecorder();
    }

    public final void initRecorder() {
        AudioFormat audioFormat = new AudioFormat.Builder().setSampleRate(16_000)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setChannelMask(AudioFormat.CHANNEL_IN_MONO).build();

        RomType romType = RomUtils.getRomType();
        // The three listed ROM types use VOICE_COMMUNICATION as the source; all others use MIC.
        int audioSource = romType == RomType.MIUI ||
                romType == RomType.EMUI ||
                romType == RomType.FuntouchOS
                ? MediaRecorder.AudioSource.VOICE_COMMUNICATION
                : MediaRecorder.AudioSource.MIC;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(MainApp.getInstance(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // Without the permission, recorder stays null and read returns 0.
                return;
            }

            recorder = new AudioRecord.Builder().setAudioSource(audioSource)
                    .setAudioFormat(audioFormat).build();
        } else {
            int minSize = AudioRecord.getMinBufferSize(16_000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // The buffer is twice the minimum size AudioRecord reports.
            recorder = new AudioRecord(audioSource, 16_000,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minSize * 2);
        }
        recorder.startRecording();
    }


    @Override
    public void close() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public int read(byte[] buffer) {
        // Returns the byte count or negative error code from AudioRecord, or 0 when there is no
        // recorder.
        long result = 0;
        if (recorder != null) {
            result = recorder.read(buffer, 0, buffer.length);
        }
        return (int) result;
    }
}
