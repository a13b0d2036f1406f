/*
 * Downloads a URL into folder/fileName on an OkHttp background thread. The outcome goes to a
 * callback that receives the file name and whether the whole body was written.
 */
package app.util;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kotlin.jvm.functions.Function2;

public final class FileDownloader {

    public static final void download(
            String url,
            File folder,
            String fileName,
            Function2<? super String, ? super Boolean, kotlin.Unit> callback
    ) {
        // A new client is created on every call.
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once; the callback methods run later on an OkHttp worker thread, not
        // on the caller's thread.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // Network errors, timeouts and cancellation are reported here as false.
                if (callback != null) {
                    callback.invoke(fileName, Boolean.FALSE);
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // Only a 2xx response with a body is saved; anything else falls through to close
                // the response and report false.
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        File file = new File(folder, fileName);
                        // On this path the body stream is closed by try-with-resources;
                        // response.close() below is reached only by the other paths.
                        try (InputStream inputStream = body.byteStream();
                             FileOutputStream outputStream = new FileOutputStream(file)) {
                            // Copies in 4 KB chunks until read returns -1 at end of stream.
                            byte[] buffer = new byte[4096];

                            int bytesRead;
                            while ((bytesRead = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, bytesRead);
                            }
                        } catch (IOException e) {
                            // A dropped connection or a failed write is a failed download.
                            if (callback != null) {
                                callback.invoke(fileName, Boolean.FALSE);
                            }
                            return;
                        }

                        if (callback != null) {
                            callback.invoke(fileName, Boolean.TRUE);
                        }
                        return;
                    }
                }
                response.close();
                if (callback != null) {
                    callback.invoke(fileName, Boolean.FALSE);
                }
            }
        });
    }
}
