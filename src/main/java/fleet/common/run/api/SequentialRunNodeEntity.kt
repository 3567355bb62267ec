/*
 * Durable database entity for a run node that holds a set of child run nodes, registered as a
 * subtype of RunNodeEntity.
 */
package fleet.common.run.api

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.RefFlags

import fleet.kernel.DurableEntityType

@Deprecated("Legacy run api. Equivalent in new run api: LaunchEntity and LaunchStepEntity for reading, and LauncherApi for writing operations.")
data class SequentialRunNodeEntity(override val eid: EID) : RunNodeEntity {
  companion object : DurableEntityType<SequentialRunNodeEntity>(SequentialRunNodeEntity::class, ::SequentialRunNodeEntity, RunNodeEntity) {
    /**
     * Deleting this node also deletes every node it references.
     */
    val NodesAttr = manyRef<RunNodeEntity>("nodes", RefFlags.CASCADE_DELETE)
  }

  val nodes: Set<RunNodeEntity> by NodesAttr
}
