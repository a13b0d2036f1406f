package app.util;

import h7.c0_2;
import h7.f0_2;
import h7.h0_2;
import h7.i0_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import u6.p_2;

public final class FileDownloader {

    /**
     * Returns at once. The callback, which may be null, gets the file name with true only after
     * the whole body is written. It gets false on a network failure, an unsuccessful response or a
     * missing body.
     */
    public static final void download(
            String url,
            File folder,
            String fileName,
            p_2<? super String, ? super Boolean, j6.p_2> callback
    ) {
        // A new client is built for every download.
        c0_2 okHttpClient = new c0_2();
        f0_2 request = (new f0_2.a_2()).i(url).a();
        okHttpClient.b(request).m(new h7.g_2() {
            @Override
            public void b(h7.f_2 call, IOException e) {
                if (callback != null) {
                    callback.i(fileName, Boolean.FALSE);
                }
            }

            @Override
            public void a(h7.f_2 call, h0_2 response) throws IOException {
                if (response.n()) {
                    i0_2 body = response.a();
                    if (body != null) {
                        // An existing file with this name is overwritten; the body is copied 4096
                        // bytes at a time.
                        File file = new File(folder, fileName);
                        FileOutputStream outputStream = new FileOutputStream(file);
                        InputStream inputStream = body.b();
                        byte[] buffer = new byte[4096];

                        int bytesRead;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }

                        outputStream.close();
                        inputStream.close();
                        if (callback != null) {
                            callback.i(fileName, Boolean.TRUE);
                        }
                        return;
                    }
                }
                if (callback != null) {
                    callback.i(fileName, Boolean.FALSE);
                }
            }
        });
    }
}
