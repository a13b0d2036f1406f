/*
 * Checks StreamChatApi.requestChatStream against a backend started once for the class. The flow
 * yields an ApiAskResult first, then text pieces, then a null end marker. A refused ask yields
 * only its result. A response whose GPTData header can't be read yields nothing and ends by
 * cancellation.
 */
package api

import backend.BackendStandIn
import com.dalrifen.hellochat.bean.ApiAskResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StreamChatApiTest {
    companion object {
        lateinit var backend: BackendStandIn

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = BackendStandIn.startAndPointApp()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.shutdown()
    }

    @Test
    fun yieldsAskResultThenPiecesSplitAtPunctuationThenEnd() = runBlocking {
        backend.addUser("u1")
        val items = StreamChatApi().requestChatStream("app1", "u1", "How are you", "text").toList()
        assertEquals("1", (items.first() as ApiAskResult).code)
        // Each expected piece ends at a punctuation mark, and the space after that mark starts the
        // next piece; subList drops the leading ask result and the trailing null.
        assertEquals(listOf("You asked:", " How are you.", " Here is a short answer,", " in two parts!"),
            items.subList(1, items.size - 1))
        assertNull(items.last())
        assertEquals(mapOf("gpt_app_id" to "app1", "userId" to "u1", "prompt" to "How are you", "askType" to "text"),
            backend.lastParams("streamChat").filterKeys { it != "method" })
    }

    @Test
    fun refusedAskEndsAfterTheAskResult() = runBlocking {
        // This user is never added to the backend, so the ask is refused with code 40001 and the
        // flow stops with no pieces and no null end marker.
        val items = StreamChatApi().requestChatStream("app1", "stranger", "Hi", "text").toList()
        assertEquals(listOf("40001"), items.map { (it as ApiAskResult).code })
    }

    @Test
    fun unreadableAskResultEndsWithoutItems() = runBlocking {
        val server = MockWebServer()
        // The body holds only the [DONE] line, so an ask result could come only from the header,
        // and here the header doesn't parse.
        server.enqueue(MockResponse().setHeader("GPTData", "unreadable").setBody("data: [DONE]\n\n"))
        val standIn = ApiClient.chatBaseUrl
        ApiClient.chatBaseUrl = server.url("/").toString()
        try {
            val items = mutableListOf<Any?>()
            // toList(items) fills a list made beforehand, so anything emitted before the flow
            // failed can still be checked; runCatching keeps the exception for the assertion
            // below.
            val end = runCatching { StreamChatApi().requestChatStream("app1", "u1", "Hi", "text").toList(items) }
            assertEquals(emptyList<Any?>(), items)
            assertTrue(end.exceptionOrNull() is CancellationException) // as without the header
        } finally {
            // ApiClient.chatBaseUrl is shared by other tests, so the earlier value is put back
            // even when an assertion fails.
            ApiClient.chatBaseUrl = standIn
            server.shutdown()
        }
    }
}
