/*
 * Reads a whole asset file as UTF-8 text and returns null when the asset cannot be opened or read.
 * The stream is closed in either case.
 */
package app.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class AssetReader {

    public static final String readAsset(Context context, String fileName) {
        String string;
        try (InputStream inputStream = context.getAssets().open(fileName)) {
            // The buffer is sized from available() and filled by a single read call.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            string = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            string = null;
        }

        return string;
    }
}
