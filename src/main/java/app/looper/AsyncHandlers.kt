/*
 * Builds a main-looper coroutine dispatcher from a Handler created in async mode where the
 * platform allows it. createHandler tries the static createAsync factory on API 28 and newer, then
 * the hidden constructor that takes an async flag, and otherwise falls back to a plain Handler.
 * instance is built once from that handler.
 */
package app.looper

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object AsyncHandlers {
    @JvmField
    val instance: HandlerDispatcher? = runCatching {
        val looper = Looper.getMainLooper()
        val createHandler = createHandler(looper, true)
        createHandler.asCoroutineDispatcher()
    }.getOrNull()

    @Volatile
    private var choreographer: Choreographer? = null

    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        if (async) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val invoke=Handler::class.java.getDeclaredMethod(
                    "createAsync",
                    Looper::class.java
                ).invoke(null, looper);
                return invoke as Handler;
            }

            try {
                val asyncConstructor = Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                );
                // Passing true as the third argument marks the handler's messages asynchronous.
                return asyncConstructor.newInstance(looper, null, true);
            } catch (e: NoSuchMethodException) {
                // Hidden constructor absent. Fall back to non-async constructor.
                return Handler(looper);
            }
        }
        return Handler(looper);
    }


}
