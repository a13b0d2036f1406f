/*
 * Stores chat messages in a Room database and edits one in-progress completion row whose id is
 * kept in currentId. insertPendingCompletion creates that empty row, updateCompletion replaces its
 * text on a background coroutine, appendCompletion adds to it on the calling thread, and
 * removeCompletion deletes it. Speech results use resultId in the same way: partial results insert
 * one row and then overwrite it, and a final result resets the id. Each completion edit posts a
 * started event on EventBus.
 */
package app.db

import android.content.Context
import androidx.room.Room
import app.message.Message
import app.message.MessageDao
import app.util.SharedPrefs
import app.util.LogUtil
import com.dalrifen.hellochat.azure.ChatTaskMessage
import com.dalrifen.hellochat.db.room.AppDatabase
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus

/**
 * The context must not be null, because init dereferences it with !! to build the database.
 */
class DBAdapter (context: Context?) {

    private val tag: String = "DBAdapter"
    private val messageDao: MessageDao
    /**
     * A value of -1 means there is no completion row, and every update, append or remove call then
     * does nothing.
     */
    @Volatile
    private var currentId: Long = -1
    // The last update's job: an append waits for it, so the update can't land after the append.
    private var pendingUpdate: Job? = null
    var resultId: Long = -1
    var sessionId: String? = SharedPrefs.getMyAppId();

    init {
        messageDao = Room.databaseBuilder(
            context!!,
            AppDatabase::class.java, "app_data_base"
        ).build().messageDao
    }



    suspend fun insertPendingCompletion(): Long {
        LogUtil.debug(tag, "addPendingCompletionMsg")
        val message = Message(
            null,
            1,
            "", System.currentTimeMillis(),
            sessionId, false, 0, ""
        )
        currentId = messageDao.insert(message)
        return currentId;
    }

    fun updateCompletion(text: String?, completed: Boolean, muted: Boolean) {
        if (currentId == -1L) {
            return
        }
        // currentId is read at the call, so a removeCompletion or a new insert made before the
        // coroutine runs does not change which row gets updated.
        val id = currentId
        pendingUpdate = GlobalScope.launch {
            LogUtil.debug(tag, "addCompletion, id: $id")
            // If the row was deleted before the coroutine runs, the update is skipped.
            val message = messageDao.getMessageById(id) ?: return@launch
            message.content = text
            message.timestamp = System.currentTimeMillis()
            messageDao.update(message)
            EventBus.getDefault().post(ChatTaskMessage.FACTORY.createStarted())
        }
    }

    fun appendCompletion(data: String?, completed: Boolean) {
        val id = currentId
        if (id == -1L) {
            return
        }
        // This blocks the caller until the last update finishes. For example, update "Hi" followed
        // by append " there" yields "Hi there" rather than "Hi".
        runBlocking { pendingUpdate?.join() }
        LogUtil.debug(tag, "addCompletion, id: $id")
        val message = messageDao.getMessageById(id) ?: return
        message.content = message.content + data
        message.timestamp = System.currentTimeMillis()
        messageDao.update(message)
        EventBus.getDefault().post(
            ChatTaskMessage.FACTORY.createStarted()
        )
    }

    suspend fun removeCompletion(): Boolean {
        return if (currentId == -1L) {
            false
        } else {
            LogUtil.debug(tag, "removeCompletion, id: $currentId")
            messageDao.deleteById(currentId)
            currentId = -1
            true
        }
    }

    suspend fun getMessages(): List<Message> = messageDao.getMessagesByAppId(sessionId ?: "")

    suspend fun addSpeechRecognizingResult(text: String?) {
        if (text == null) return
        LogUtil.debug(tag, "addSpeechReconizingResult")
        // The first call passes -1 and inserts a row. Keeping the returned id makes later partial
        // results overwrite that same row.
        resultId = upsertMessage(text, resultId)
    }

    suspend fun addSpeechFinalResult(text: String?) {
        if (text == null) return
        upsertMessage(text, resultId)
        // The reset makes the next utterance insert a new row.
        resultId = -1;
    }

    companion object

    /**
     * Inserts when id is -1 and returns the new id. Otherwise it replaces the content of the
     * existing row and returns id, leaving the timestamp unchanged.
     */
    suspend fun upsertMessage(text: String?, id: Long): Long {
        var idr = id;
        if (id == -1L) {
            val message = Message(
                null,
                0,
                text, System.currentTimeMillis(),
                sessionId, false, 0, ""
            )
            idr = messageDao.insert(message)
        } else {
            // If the row is missing, nothing is inserted and the given id is returned unchanged.
            val message = messageDao.getMessageById(id) ?: return id
            message.content = text
            messageDao.update(message)
        }
        return idr;
    }
}
