package app.cancelable

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.job

fun <T> cancelableChannelFlow(controller: Job, block: suspend kotlinx.coroutines.channels.ProducerScope<T>.() -> Unit): Flow<T> {
   return kotlinx.coroutines.flow.channelFlow {
       // Registered before block runs, so controller completion always closes the flow.
       val handle = controller.invokeOnCompletion {
           close()
       }
       // Once this flow is done, its handler no longer stays on the controller.
       coroutineContext.job.invokeOnCompletion { handle.dispose() }
       block()
   }
}
