/*
 * Durable entity that records a recently launched task. It implements RunLaunchContextEntity, so
 * trimRecentConfigs can rank and trim it together with recent run configurations.
 */
package fleet.common.run.impl.v2

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Indexing
import fleet.common.run.api.v2.LaunchUID
import fleet.common.run.api.v2.RunLaunchContextEntity
import fleet.common.run.api.v2.TaskIdentifier
import fleet.kernel.DurableEntityType
import kotlinx.serialization.builtins.serializer

data class RecentTaskEntity(override val eid: EID) : RunLaunchContextEntity {
  companion object : DurableEntityType<RecentTaskEntity>(RecentTaskEntity::class, 2, ::RecentTaskEntity, RunLaunchContextEntity) {
    /**
     * Indexing.UNIQUE keeps each task identifier on at most one RecentTaskEntity.
     */
    val TaskIdentifierAttr = requiredValue("taskId", TaskIdentifier.serializer(), Indexing.UNIQUE)
    /**
     * Entries with a higher order are the last to be deleted when trimRecentConfigs shortens the
     * history.
     */
    val OrderAttr = requiredValue("order", Long.serializer())
    val LaunchUidAttr = requiredValue("launchUid", LaunchUID.serializer())
  }

  val taskIdentifier: TaskIdentifier by TaskIdentifierAttr
  val order: Long by OrderAttr
  override val launchUid: LaunchUID by LaunchUidAttr
}
