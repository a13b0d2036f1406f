package app.util

import android.graphics.Bitmap
import android.net.Uri
import android.util.Base64
import com.dalrifen.hellochat.MainApp
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.format
import id.zelory.compressor.constraint.quality
import id.zelory.compressor.constraint.resolution
import com.blankj.utilcode.util.UriUtils
import java.io.File

object UIUtils {
    @JvmStatic
    fun getColor(id: Int): Int {
        val context = MainApp.getInstance()
        return context.resources.getColor(id)
    }

    /**
     * Suspending, so callers must run it inside a coroutine; the Uri is converted to a File,
     * compressed, then Base64-encoded whole.
     */
    suspend fun compressImageAndReturnBase64(uri: Uri): String {
        val context = MainApp.getInstance()
        val original: File = UriUtils.uri2File(uri) // 使用 UriUtils 将 Uri 转换为文件
        // The image is scaled to fit within 200 by 200 pixels and re-encoded as WebP at quality
        // 80.
        val compressedFile = Compressor.compress(
            context = context,
            imageFile = original,
            compressionPatch = {
                resolution(200, 200)  // 最大宽高
                quality(80)     // 压缩质量
                format(Bitmap.CompressFormat.WEBP) // 转换为 WebP 格式
            }
        )
        return compressedFile.inputStream().use { inputStream ->
            val bytes = ByteArray(compressedFile.length().toInt())
            inputStream.read(bytes)
            // The DEFAULT flag wraps the output into lines, so the string contains newlines.
            Base64.encodeToString(bytes, Base64.DEFAULT)
        }
    }
}
