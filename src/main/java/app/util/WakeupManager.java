/*
 * Manages wakeup files that are downloaded into a "Wakeup" subdirectory of the app cache, with a
 * bundled asset copied into the cache as the fallback. downloadWakeups fetches every configured
 * url whose file is not yet on disk through FileDownloader, writing to a "-temp" name and renaming
 * on success. pendingCount tracks downloads in flight, and a new batch is ignored while it is
 * nonzero. The other methods read the app config's wakeup list and the name stored in SharedPrefs,
 * and resolve that name to a file through the last segment of its url.
 */
package app.util;

import com.dalrifen.hellochat.MainApp;
import com.dalrifen.hellochat.bean.ApiConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class WakeupManager {

    public static final Companion Companion = new Companion();
    /**
     * Created eagerly during class initialization, so MainApp must already have an instance when
     * this class is first used.
     */
    public static final WakeupManager instance = new WakeupManager();

    /**
     * Number of downloads started whose callbacks have not yet run.
     */
    public volatile int pendingCount;
    /**
     * Resolved once, at construction, from the MainApp cache directory.
     */
    public final File wakeupDir = new File(MainApp.getInstance().getCacheDir().getAbsolutePath(), "Wakeup");

    public WakeupManager() {
        wakeupDir.mkdirs();
    }

    // Copies a bundled asset into the cache directory once and returns its path.
    public final String extractAsset(String filename) {
        // An existing cache file is returned unchanged, so the asset is copied only on the first
        // call.
        File cacheFile = new File(MainApp.getInstance().getCacheDir().toString() + "/" + filename);
        if (!cacheFile.exists()) {
            try {
                InputStream stream = MainApp.getInstance().getAssets().open(filename);
                byte[] buffer = new byte[stream.available()];
                stream.read(buffer);
                stream.close();
                FileOutputStream outputStream = new FileOutputStream(cacheFile);
                outputStream.write(buffer);
                outputStream.close();
            } catch (Exception e) {
                // Any I/O failure surfaces as an unchecked exception to the caller.
                throw new RuntimeException(e);
            }
        }
        return cacheFile.getAbsolutePath();
    }

    public final void downloadWakeups(List<? extends ApiConfig.WakeUpConfig> configs) {
        // Returns early while earlier downloads are still pending, so calling again does not start
        // duplicate downloads.
        if (pendingCount != 0 || configs == null || configs.isEmpty()) {
            return;
        }

        for (ApiConfig.WakeUpConfig wakeupConfig : configs) {
            String fileName = getFileNameFromUrl(wakeupConfig.url);
            if (fileName == null || new File(wakeupDir, fileName).exists()) {
                continue;
            }
            if (kotlin.text.StringsKt.isBlank(wakeupConfig.url)) {
                continue;
            }

            // Counted before the download starts, so a second call made meanwhile sees the pending
            // work.
            pendingCount++;
            // Downloads into a temporary file and renames it once the download succeeded.
            FileDownloader.download(wakeupConfig.url, wakeupDir, fileName + "-temp", (tempName, success) -> {
                if ((Boolean) success) {
                    File tempFile = new File(wakeupDir, (String) tempName);
                    File finalFile = new File(wakeupDir, fileName);
                    // The final name appears only after a successful download, so a partial file
                    // never matches the existence checks.
                    tempFile.renameTo(finalFile);
                }

                // Decremented on both success and failure, so a failed download does not block
                // later batches.
                pendingCount--;
                return kotlin.Unit.INSTANCE;
            });
        }
    }

    public final List<String> getAvailableWakeupNames() {
        ApiConfig config = MainApp.getInstance().getConfig();
        List<ApiConfig.WakeUpConfig> wakeupConfigs;
        if (config != null) {
            wakeupConfigs = config.wakeup_config;
        } else {
            wakeupConfigs = null;
        }
        if (wakeupConfigs == null) {
            return Collections.emptyList();
        }

        List<String> names = new ArrayList<>(wakeupConfigs.size());
        for (ApiConfig.WakeUpConfig wakeupConfig : wakeupConfigs) {
            String name;
            // Entries without a url are always listed, while entries with one are listed only once
            // their file exists.
            if (kotlin.text.StringsKt.isBlank(wakeupConfig.url)) {
                name = wakeupConfig.name;
            } else {
                String fileName = getFileNameFromUrl(wakeupConfig.url);
                if (fileName != null && !fileName.isEmpty() && new File(wakeupDir, fileName).exists()) {
                    name = wakeupConfig.name;
                } else {
                    name = "";
                }
            }
            names.add(name);
        }

        // Drops blank names, including the empty placeholders for files not yet downloaded.
        List<String> result = new ArrayList<>();
        for (String name : names) {
            if (!kotlin.text.StringsKt.isBlank(name)) {
                result.add(name);
            }
        }
        return result;
    }

    public final String getWakeupConfigPath() {
        String chosen = getChosenWakeupName();
        if (chosen == null) {
            return extractAsset("hello_chat_final_midfa.table");
        }

        ApiConfig config = MainApp.getInstance().getConfig();
        List<ApiConfig.WakeUpConfig> wakeupConfigs;
        if (config != null) {
            wakeupConfigs = config.wakeup_config;
        } else {
            wakeupConfigs = null;
        }
        if (wakeupConfigs == null) {
            return extractAsset("hello_chat_final_midfa.table");
        }

        String fileName = null;
        for (ApiConfig.WakeUpConfig found : wakeupConfigs) {
            // The first entry whose name matches wins, and its url gives the file name.
            if (Objects.equals(found.name, chosen)) {
                fileName = getFileNameFromUrl(found.url);
                break;
            }
        }
        if (fileName == null) {
            return extractAsset("hello_chat_final_midfa.table");
        }

        File configFile = new File(wakeupDir, fileName);
        // A chosen file that has not been downloaded yet falls back to the bundled asset.
        if (configFile.exists()) {
            return configFile.getAbsolutePath();
        }

        return extractAsset("hello_chat_final_midfa.table");
    }

    public final String getChosenWakeupName() {
        return SharedPrefs.getString("chosen_wakeup_name", null);
    }

    // Returns the last path segment of the url, or null when it is empty.
    public final String getFileNameFromUrl(String url) {
        // Splitting "a/b/" yields a last part "", so null is returned.
        List<String> parts = kotlin.text.StringsKt.split(url, new char[]{'/'}, false, 0);
        if (!parts.isEmpty()) {
            String last = kotlin.collections.CollectionsKt.last(parts);
            if (last.length() > 0) {
                return last;
            }
        }
        return null;
    }

    public final void setChosenWakeupName(String name) {
        SharedPrefs.putString("chosen_wakeup_name", name);
    }

    public static final class Companion {
        public Companion() {}

        public final WakeupManager getInstance() {
            return instance;
        }
    }
}
