/*
 * Exercises the chat message store under Robolectric, from the Room DAO up through DBAdapter and
 * MessageViewModel. Each test writes under its own app id (a1 to a6), so queries by app id keep
 * its rows apart from other tests' rows in the shared database file. DAO and adapter calls run on
 * Dispatchers.IO through io(). The adapter tests check that a streamed reply, or a run of speech
 * results, collapses into one row. The view-model test polls both the database and
 * BackendStandIn's call log until its asynchronous work has landed.
 */
package app.message

import android.net.Uri
import androidx.paging.PagingSource
import androidx.room.Room
import app.chat.ui.MessageViewModel
import app.db.DBAdapter
import backend.BackendStandIn
import com.dalrifen.hellochat.azure.ChatTaskMessage
import com.dalrifen.hellochat.db.room.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The message store as the app builds it: Room on the app context, DBAdapter, MessageViewModel. */
@RunWith(RobolectricTestRunner::class)
class MessageStoreTest {
    companion object {
        // Started before Robolectric creates MainApp, whose start-up calls the backend.
        lateinit var backend: BackendStandIn
        @JvmStatic @BeforeClass fun startBackend() { backend = BackendStandIn.startAndPointApp() }
        @JvmStatic @AfterClass fun stopBackend() = backend.shutdown()
    }

    // Room refuses the main thread, which is the test's thread under Robolectric.
    private fun io(block: suspend CoroutineScope.() -> Unit) = runBlocking(Dispatchers.IO, block)

    /**
     * Opens the database file app_data_base on the application context, so it sees rows written by
     * DBAdapter and MessageViewModel as well as by earlier dao() handles.
     */
    private fun dao(): MessageDao = Room.databaseBuilder(RuntimeEnvironment.getApplication(),
        AppDatabase::class.java, "app_data_base").build().messageDao

    /**
     * uid, text and appId vary per test; the timestamp is the current time and the remaining
     * fields take the fixed values false, 0 and "".
     */
    private fun msg(uid: Int, text: String?, appId: String) =
        Message(null, uid, text, System.currentTimeMillis(), appId, false, 0, "")

    /**
     * The adapter is scoped to one app id through sessionId, and getMessages() returns only that
     * app's rows.
     */
    private fun adapter(appId: String) = DBAdapter(RuntimeEnvironment.getApplication()).also { it.sessionId = appId }

    @Test
    fun insertsReadsUpdatesAndDeletes() = io {
        val dao = dao()
        val id = dao.insert(msg(0, "hi", "a1"))
        val read = dao.getMessageById(id)!!
        assertEquals(listOf(0, "hi", "a1"), listOf(read.uid, read.content, read.appId))
        read.content = "hello"
        read.failed = true
        dao.update(read)
        // After the update, a fresh read must equal the whole changed object, so content and
        // failed were both written.
        assertEquals(read, dao.getMessageById(id))
        dao.deleteById(id)
        assertNull(dao.getMessageById(id))
    }

    @Test
    fun listsOnlyTheAppsNewestMessagesFirst() = io {
        val dao = dao()
        dao.insert(msg(0, "q", "a2"))
        val second = dao.insert(msg(1, "r", "a2"))
        dao.insert(msg(0, "other app", "b2"))
        val third = dao.insert(msg(0, "q2", "a2"))
        // Three a2 rows are inserted but only the two newest are expected, third before second, so
        // the query limits the count and orders newest first; the b2 row is left out by app id.
        assertEquals(listOf(third, second), dao.getMessagesByAppId("a2").map { it.messageId })
    }

    @Test
    fun pagesAChosenAppsMessages() = io {
        val dao = dao()
        val ids = (1..25).map { dao.insert(msg(0, "m$it", "a3")) }
        dao.insert(msg(0, "other app", "b3"))
        val source = dao.getPagedMessagesByAppId("a3")
        // A refresh with a null key and load size 20 returns the 20 newest ids: the last inserted
        // down to the sixth.
        val first = source.load(PagingSource.LoadParams.Refresh(null, 20, false)) as PagingSource.LoadResult.Page
        assertEquals(ids.reversed().take(20), first.data.map { it.messageId })
        // Appending from nextKey returns the 5 oldest rows, newest first (20 + 5 = 25), and the
        // null nextKey marks the end.
        val next = source.load(PagingSource.LoadParams.Append(first.nextKey!!, 20, false)) as PagingSource.LoadResult.Page
        assertEquals(ids.take(5).reversed(), next.data.map { it.messageId })
        assertNull(next.nextKey)
    }

    class Redraws {
        val types = mutableListOf<Int>()
        @Subscribe
        fun on(message: ChatTaskMessage) { types.add(message.type) }
    }

    @Test
    fun streamsAPendingReplyThenRemovesIt() {
        val redraws = Redraws()
        // Registered outside io() and removed in finally, so a failed assertion cannot leave it
        // subscribed for later tests.
        EventBus.getDefault().register(redraws)
        try {
            io {
                val adapter = adapter("a4")
                val id = adapter.insertPendingCompletion()
                adapter.appendCompletion("Hel", false)
                adapter.appendCompletion("lo", true)
                val reply = adapter.getMessages().single()
                // The chunks "Hel" and "lo" join to "Hello" in the row created by
                // insertPendingCompletion, with uid 1.
                assertEquals(listOf<Any?>(id, 1, "Hello"), listOf(reply.messageId, reply.uid, reply.content))
                // The first removal finds the pending row and returns true; the second finds none
                // and returns false.
                assertTrue(adapter.removeCompletion())
                assertFalse(adapter.removeCompletion())
                adapter.appendCompletion("late", true) // no pending row any more: nothing is written
                assertTrue(adapter.getMessages().isEmpty())
            }
            // Two redraw events of type 2 are expected over the whole sequence, checked after
            // runBlocking has returned.
            assertEquals(listOf(2, 2), redraws.types)
        } finally {
            EventBus.getDefault().unregister(redraws)
        }
    }

    @Test
    fun partialSpeechResultsThenTheFinalOneLandInOneRow() = io {
        val adapter = adapter("a5")
        // Each recognizing result replaces the row's text rather than adding a row, so the final
        // result leaves one row with uid 0.
        adapter.addSpeechRecognizingResult("what")
        adapter.addSpeechRecognizingResult("what time")
        adapter.addSpeechFinalResult("what time is it")
        val row = adapter.getMessages().single()
        assertEquals(listOf<Any?>(0, "what time is it"), listOf(row.uid, row.content))
        adapter.addSpeechFinalResult("thanks") // the next utterance starts a new row
        assertEquals(listOf("thanks", "what time is it"), adapter.getMessages().map { it.content })
    }

    @Test
    fun viewModelStoresAndClearsTheChosenApp() {
        val vm = MessageViewModel()
        vm.query.value = "a6"
        vm.addImageMessage(Uri.parse("file:///photo.jpg"))
        vm.clearMessages()
        val dao = dao()
        val deadline = System.currentTimeMillis() + 5000
        var stored: List<Message> = emptyList()
        // Both effects are asynchronous: this polls every 20 ms for up to 5 s until the image row
        // is stored and BackendStandIn has logged clearChat; past the deadline the assertions
        // below fail.
        while (System.currentTimeMillis() < deadline && (stored.isEmpty() || "clearChat" !in backend.calls())) {
            Thread.sleep(20)
            io { stored = dao.getMessagesByAppId("a6") }
        }
        val image = stored.single()
        assertEquals(listOf<Any?>(0, 1, "file:///photo.jpg"), listOf(image.uid, image.type, image.imageUri))
        // The clear call sends the chosen app id as gpt_app_id.
        assertEquals("a6", backend.lastParams("clearChat")?.get("gpt_app_id"))
    }
}
