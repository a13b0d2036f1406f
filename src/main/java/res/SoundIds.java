package res;

import com.dalrifen.hellochat.R;

/**
 * The raw sounds AppInitializer loads into its pool.
 */
public class SoundIds {
    /**
     * R ids can change between builds, so these must not be stored.
     */
    public static final int soundIdTest = R.raw.test;
    public static final int soundIdClick = R.raw.click;
    public static final int soundIdBgVoice2 = R.raw.bg_voice2;
}
