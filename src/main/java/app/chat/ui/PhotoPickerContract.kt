package app.chat.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.Fragment
import com.dalrifen.hellochat.MainApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 照片选择器，它会从相册中选择一张图片，并将这张图片的副本保存到应用私有目录中，然后返回一个新的 File URI。
 * @param fragment 调用此 ActivityResultContract 的 Fragment。
 */
class PhotoPickerContract(val fragment: Fragment) : ActivityResultContract<Unit, Uri?>() {

    /**
     * Input is Unit, so the intent carries nothing from the caller; it asks the gallery for one
     * image from external media.
     */
    override fun createIntent(context: Context, unit: Unit): Intent {
        // 创建一个用于启动相册的 Intent
        return Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
    }

    /**
     * A non-null result is the URI of the finished copy: the copy runs on the IO dispatcher while
     * this call waits for it. When the image can't be read, null is returned.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        // 检查结果码是否正常，以及是否有返回数据，包含图片的 Uri
        if (resultCode == Activity.RESULT_OK && intent != null) {
            val imageUri = intent.data
            if (imageUri != null) {
                val context = MainApp.getInstance()

                // 为副本创建一个唯一的文件名
                val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
                val imageFileName = "IMG_${timeStamp}"
                // Files under this directory belong to the app and are removed when the app is
                // uninstalled.
                val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)

                //  在应用私有目录中创建文件
                val file = File.createTempFile(imageFileName, ".jpg", storageDir)
                val fileUri = Uri.fromFile(file)

                // 使用协程在后台执行文件复制操作
                val copied = runBlocking {
                    withContext(Dispatchers.IO) {
                        try {
                            val inputStream = context.contentResolver.openInputStream(imageUri)
                            val outputStream = FileOutputStream(file)
                            // No stream from the resolver: nothing is copied, and null is returned.
                            if (inputStream != null) {
                                // 执行文件拷贝
                                inputStream.copyTo(outputStream)
                                inputStream.close()
                                outputStream.close()
                            }
                            inputStream != null
                        } catch (e: IOException) {
                            e.printStackTrace()
                            false
                        }
                    }
                }
                if (!copied) return null
                return fileUri
            }
        }
        return null // 结果无效或没有返回图片时返回 null
    }
}
