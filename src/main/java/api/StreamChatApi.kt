/*
 * Streams a chat answer from the chat service as a cold Flow. requestChatStream makes a Retrofit
 * call over the OkHttp client set up in init. It first emits the ApiAskResult decrypted from a
 * response header. Only when that result's code is "1" does it read the body line by line as
 * server-sent events, joining delta content and emitting text chunks that end at punctuation, then
 * a final null.
 */
package api

import android.text.TextUtils
import app.util.LogUtil
import kotlinx.coroutines.Dispatchers
import com.dalrifen.hellochat.bean.ApiAskResult
import com.dalrifen.hellochat.bean.Choice
import com.dalrifen.hellochat.bean.Delta
import com.dalrifen.hellochat.bean.StreamChatData
import okhttp3.OkHttpClient
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.Serializable
import java.nio.charset.StandardCharsets
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import com.google.gson.Gson
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class StreamChatApi {
    private val retrofit: Retrofit
    private val httpClient: OkHttpClient
    /**
     * Tests one character against the Unicode punctuation category, so marks such as "," and "。"
     * both count; the pattern is compiled again on every call.
     */
    private fun isPunctuation(cs: Char): Boolean {
        // 匹配标点符号的正则表达式
        val patternString = "\\p{P}"
        // 编译正则表达式
        val pattern = Pattern.compile(patternString)
        // 创建matcher并进行匹配
        return pattern.matcher(cs.toString()).matches()
    }

    init {
        // The 60-second read timeout limits each wait for more bytes of the streamed body, not the
        // whole response.
        httpClient = OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
        retrofit = Retrofit.Builder()
            .baseUrl(ApiClient.chatBaseUrl)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    suspend fun requestChatStream(
        sessionId: String,
        userId: String,
        prompt: String,
        type: String
    ): Flow<Serializable?> {
        // Nothing is sent until the flow is collected, and each collection makes a new request; it
        // emits an ApiAskResult first, then String chunks, then null.
        return flow<Serializable?> {
            // execute() blocks, and flowOn(Dispatchers.IO) below runs it and the body reading on
            // the IO dispatcher.
            val response = retrofit.create(ApiService::class.java)
                .streamChat(sessionId, userId, prompt, type).execute()
            // An error status fails the flow, so that its collector can show the failure.
            if (!response.isSuccessful) {
                response.errorBody()?.close()
                throw IOException("HTTP " + response.code())
            }
            // The GPTData header carries the encrypted ask result. Without it, or when it does not
            // decrypt to one, the collecting coroutine is cancelled and nothing is emitted.
            val gptData = response.headers().get("GPTData")
            val gson = Gson()
            val askResult = gptData?.let {
                gson.fromJson(EncryptionInterceptor.aesDecrypt(it), ApiAskResult::class.java)
            }
            if (askResult == null) {
                // The body is closed on each early exit so the connection is not left open.
                response.body()?.close()
                coroutineContext.cancel(CancellationException())
                return@flow
            }
            emit(askResult)
            // Any code other than "1" ends the flow right after the ask result, with no null at
            // the end.
            if (askResult.code != "1") {
                response.body()?.close()
                return@flow
            }
            var reader: BufferedReader? = null
            try {
                reader =
                    BufferedReader(
                        InputStreamReader(response.body()?.byteStream(), StandardCharsets.UTF_8)
                    )
                // sb keeps characters across deltas and lines, so a sentence split over several
                // events is emitted as one chunk.
                val sb = StringBuilder()
                while (true) {
                    val data = reader.readLine() ?: break
                    if (TextUtils.equals(data, "data: [DONE]")) break
                    if (data.isNotEmpty() && data.startsWith("data: ")) {
                        // Dropping five characters leaves the space after "data:", which trim
                        // removes: "data: {}" becomes "{}". Lines that are empty or lack the
                        // prefix are only logged.
                        val result = data.substring(5).trim()
                        val streamChatData = gson.fromJson(result, StreamChatData::class.java)

                        val choices: List<Choice> = streamChatData.choices
                        for (choice in choices) {
                            val delta: Delta = choice.delta ?: continue
                            val cs = delta.content?.toCharArray() ?: continue
                            for (c in cs) {
                                sb.append(c)
                                // Emit the accumulated text at each punctuation mark
                                if (isPunctuation(c)) {
                                    // Deltas "Hello" then ", world." emit "Hello," and then "
                                    // world.".
                                    emit(sb.toString())
                                    sb.clear()
                                }
                            }
                        }
                        LogUtil.debug("StreamChatApi", result)
                    } else {
                        LogUtil.debug("StreamChatApi", data)
                    }
                }
                // Null marks a normal end, reached on "data: [DONE]" or at the end of the body.
                emit(null)
            } catch (ex: Throwable) {
                // Any error while reading or parsing, such as a malformed JSON line, cancels the
                // coroutine running this block instead of being rethrown.
                coroutineContext.cancel(CancellationException())
            } finally {
                // Closing the reader also closes the body stream, and a failed close is ignored.
                try {
                    reader?.close()
                } catch (e: IOException) {
                }
            }
        }.flowOn(Dispatchers.IO)
    }


}
