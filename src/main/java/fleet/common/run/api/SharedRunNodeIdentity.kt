/*
 * Models a durable database entity that pairs a string key with the latest root run node. The
 * companion declares both attributes, and the properties read them through delegation.
 */
package fleet.common.run.api

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.Indexing
import com.jetbrains.rhizomedb.RefFlags
import fleet.kernel.DurableEntityType
import kotlinx.serialization.builtins.serializer

@Deprecated("Legacy run api. Equivalent in new run api: TaskIdentifier.")
data class SharedRunNodeIdentity(override val eid: Int) : Entity {
  val latestRoot: RunNodeEntity by LatestRootAttr
  val key: String by KeyAttr
  companion object : DurableEntityType<SharedRunNodeIdentity>(
    SharedRunNodeIdentity::class, ::SharedRunNodeIdentity) {
    val LatestRootAttr = requiredRef<RunNodeEntity>("latestRoot", RefFlags.CASCADE_DELETE, RefFlags.CASCADE_DELETE_BY)
    /**
     * Unique indexing means at most one identity can hold a given key.
     */
    val KeyAttr = requiredValue("key", String.serializer(), Indexing.UNIQUE)
  }
}
