package app.cancelable

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

fun <T> cancelableChannelFlow(controller: Job, block: suspend ProducerScope<T>.() -> Unit): Flow<T> {
   return channelFlow {
       // Registered before block runs, so controller completion always closes the flow.
       controller.invokeOnCompletion {
           close()
       }
       block()
   }
}
