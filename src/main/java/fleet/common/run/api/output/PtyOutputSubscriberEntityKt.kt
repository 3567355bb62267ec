/*
 * Copies progress values from a channel into a progress entity, and finds a subscriber's progress
 * entity through the reference attribute.
 */
package fleet.common.run.api.output

import com.jetbrains.rhizomedb.entityOnNonUniqueAttribute
import com.jetbrains.rhizomedb.requireChangeScope

import fleet.kernel.change

import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.conflate

@Deprecated("Legacy run api. In run v2, use PtyOutputScope.reportProgress.")
suspend fun ProgressOutputEntity.updateFromChannel(updates: ReceiveChannel<Float?>) {
  // While a write and its 100 ms pause run, conflate keeps only the newest value, so 0.1, 0.2, 0.3
  // arriving together write just 0.3.
  updates.consumeAsFlow().conflate().collect {
    change {
      // Null deletes the entity; otherwise the ratio only grows, so 0.5 after 0.7 is skipped.
      if (it == null) delete(this@updateFromChannel)
      else if (ratio < it) requireChangeScope { this@updateFromChannel[ProgressOutputEntity.RatioAttr] = it }
    }
    delay(100)
  }
}

@Deprecated("Legacy run api. In run v2, use PtyOutputScope.reportProgress.")
val PtyOutputSubscriberEntity.progressOutputEntity: ProgressOutputEntity?
  get() = entityOnNonUniqueAttribute(ProgressOutputEntity.PtyOutputSubscriberEntityAttr, this)
