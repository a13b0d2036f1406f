package app.cancelable

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow

fun <T> cancelableChannelFlow(controller: Job, block: suspend kotlinx.coroutines.channels.ProducerScope<T>.() -> Unit): Flow<T> {
   return kotlinx.coroutines.flow.channelFlow {
       // Registered before block runs, so controller completion always closes the flow.
       controller.invokeOnCompletion {
           close()
       }
       block()
   }
}
