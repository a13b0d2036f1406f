/*
 * Keeps chat messages in a Room database and pages them back as a flow filtered by the current
 * query value, which also tags every inserted message. Text and image messages are inserted on the
 * IO dispatcher. Image URIs come from two activity result launchers, which registerPickers must
 * set up before either is launched. clearMessages only enqueues a remote clear call for the
 * current query.
 */
package app.chat.ui

import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.room.Room
import api.ApiClient
import api.BaseCallback
import app.message.Message
import app.message.MessageDao
import com.dalrifen.hellochat.MainApp
import com.dalrifen.hellochat.bean.ApiAskResult
import com.dalrifen.hellochat.db.room.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MessageViewModel : ViewModel() {

    private val messageDao: MessageDao

    val query : MutableLiveData<String>

    init {
        val context: MainApp = MainApp.getInstance()
        // Every view model instance builds its own database object.
        val db = Room.databaseBuilder(context, AppDatabase::class.java, "app_data_base").build()
        messageDao = db.messageDao
        query = MutableLiveData()
    }

    fun addDescMessage(content: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // The query value is read at insert time, so the message is stored under whatever
                // query is set then, or null if none.
                messageDao.insert(Message(null, 1, content, System.currentTimeMillis(), query.value, false, 0, ""))
            }
        }
    }

    fun addImageMessage(uri: Uri) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                messageDao.insert(Message(null, 0, null, System.currentTimeMillis(), query.value, false, 1, uri.toString()))
            }
        }
    }

    fun clearMessages() {
        viewModelScope.launch(Dispatchers.IO) {
            // With a null query nothing is sent, and no local rows are deleted here; the success
            // callback does nothing.
            query.value?.let { q -> ApiClient.getApiService().clearChat(q).enqueue(object : BaseCallback<ApiAskResult>() { override fun onSuccess(t: ApiAskResult) {} }) }
        }
    }

    // Builds a new pager for the current query on every access
    val messages: Flow<PagingData<Message>>
        get() = Pager(
            PagingConfig(pageSize = 20, prefetchDistance = 10, enablePlaceholders = false)
        ) { messageDao.getPagedMessagesByAppId(query.value ?: "")  }.flow

    // Launchers for picking and capturing images
    lateinit var imagePicker: ActivityResultLauncher<Unit>
    lateinit var capturePicker: ActivityResultLauncher<Unit>

    /**
     * AndroidX requires registration while the fragment is no further than created, and launching
     * before this throws because both fields are lateinit.
     */
    fun registerPickers(fragment: Fragment) {
        val photoPickerContract = PhotoPickerContract(fragment)
        val imageCaptureContract = ImageCaptureContract()

        imagePicker = fragment.registerForActivityResult(photoPickerContract) { result ->
            if (result == null) return@registerForActivityResult
            addImageMessage(result)
        }
        capturePicker = fragment.registerForActivityResult(imageCaptureContract) { result ->
            if (result == null) return@registerForActivityResult
            addImageMessage(result)
        }
    }
}
