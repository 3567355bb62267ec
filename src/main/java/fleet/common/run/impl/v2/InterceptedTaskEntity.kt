/*
 * Defines a durable database entity for an intercepted task, holding its descriptor, the RPC task,
 * the tasks it depends on and its shared project root. Each property reads its value through an
 * attribute object on the companion, which is also the entity type.
 */
package fleet.common.run.impl.v2

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.Indexing
import fleet.common.fs.SharedProjectRootEntity
import fleet.kernel.DurableEntityType
import fleet.protocol.run.v2.RpcTask
import fleet.protocol.run.v2.TaskDescriptor
import kotlinx.serialization.builtins.MapSerializer

data class InterceptedTaskEntity(override val eid: EID) : Entity {
  val taskDescriptor: TaskDescriptor by DescriptorAttr
  val task: RpcTask by TaskAttr
  val dependencies: Map<TaskDescriptor, RpcTask> by DependenciesAttr
  val projectRoot: SharedProjectRootEntity by ProjectRootAttr

  companion object : DurableEntityType<InterceptedTaskEntity>(InterceptedTaskEntity::class, ::InterceptedTaskEntity) {

    /**
     * Unique index: at most one entity may hold a given descriptor, so the descriptor can serve as
     * a lookup key.
     */
    val DescriptorAttr = requiredValue("descriptor", TaskDescriptor.serializer(), Indexing.UNIQUE)

    val TaskAttr = requiredValue("task", RpcTask.serializer())

    /**
     * Dependencies are stored as one serialized map value, not as references to other entities.
     */
    val DependenciesAttr = requiredValue("dependencies", MapSerializer(TaskDescriptor.serializer(), RpcTask.serializer()))

    val ProjectRootAttr = requiredRef<SharedProjectRootEntity>("projectRoot")
  }
}
