package app.cancelable

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow

fun <T> cancelableChannelFlow(controller: Job, block: suspend SimpleProducerScope<T>.() -> Unit): Flow<T> {
   return simpleChannelFlow {
       // Registered before block runs, so controller completion always closes the flow.
       controller.invokeOnCompletion {
           close()
       }
       block()
   }
}
