/*
 * Launches the camera to take a photo into a new file owned by the app and returns that file's
 * content URI. createIntent creates the file, passes its URI as the camera's output target and
 * keeps it in imageUri; parseResult later returns that stored URI on RESULT_OK and null otherwise,
 * so each launch must go through createIntent first.
 */
package app.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.content.FileProvider;

import kotlin.Unit;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class ImageCaptureContract extends ActivityResultContract<Unit, Uri> {

    public Uri imageUri;

    @Override
    public Intent createIntent(Context context, Unit input) {
        Intrinsics.checkNotNullParameter(input, "input");

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = createImageUri(context);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        imageUri = uri;
        return intent;
    }

    @Override
    public Uri parseResult(int resultCode, Intent intent) {
        return resultCode == Activity.RESULT_OK ? imageUri : null;
    }

    /**
     * createTempFile adds a random part after the timestamp prefix, so two captures in the same
     * second get different files; the authority string must match the FileProvider declared for
     * the app.
     */
    public final Uri createImageUri(Context context) {
        try {
            // 生成时间戳文件名
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            // 使用应用私有目录存储
            File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // 创建临时文件
            File imageFile = File.createTempFile("IMG_" + timestamp, ".jpg", storageDir);
            // 通过 FileProvider 获取安全 URI
            return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider",
                    imageFile);
        } catch (IOException e) {
            // The checked IOException is rethrown unchanged; the throw keyword only tells the
            // compiler this path ends here.
            throw sneakyThrow(e);
        }
    }

    // 不包装地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so no throws clause is required;
        // the cast does not change the exception object.
        throw (T) thrown;
    }
}
