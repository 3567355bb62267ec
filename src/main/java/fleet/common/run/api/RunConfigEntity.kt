/*
 * Declares the mixin behind legacy run configurations and the behaviour derived from its
 * attributes. Status and stopping both work over the configuration's run node entities, while
 * presentation reads the recent-run link to pick a title.
 */
package fleet.common.run.api

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.Indexing
import com.jetbrains.rhizomedb.Mixin
import com.jetbrains.rhizomedb.get
import fleet.common.run.impl.RunConfigSnapshot
import fleet.common.run.impl.recentLink
import fleet.kernel.SharedChangeScope
import fleet.protocol.run.TaskType
import kotlinx.serialization.builtins.serializer

@Deprecated("Legacy run api.")
interface RunConfigEntity : Entity {
  val nodes: Set<RunNodeEntity>
    get() = this[NodesAttr]
  val name: String
    get() = this[NameAttr]
  val navigationKey: String?
    get() = this[NavigationKeyAttr]
  val type: TaskType
    get() = this[TypeAttr]

  fun presentation(): RunConfigPresentation {
    // prefer the title of the most recent task-based run, fall back to the configuration name
    val mostPreciseName = (recentLink?.recent?.snapshot as? RunConfigSnapshot.TaskBased)?.runTask?.title ?: name
    return RunConfigPresentation(mostPreciseName)
  }

  /**
   * Must be called inside a shared change. Only nodes not yet in a terminal status are switched to
   * aborted, so finished nodes keep their result.
   */
  fun SharedChangeScope.stop() {
    nodes.forEach { node ->
      if(!node.status.isTerminal()) {
        node[RunNodeEntity.StatusAttr] = RunNodeStatus.aborted
      }
    }
  }


  fun status(): RunNodeStatus {
    return if(nodes.isEmpty()) {
      RunNodeStatus.NotStarted
    }
    else{
      if(nodes.any { it.status is RunNodeStatus.Running }) {
        RunNodeStatus.Running
      }
      else {
        // When no node is running, the first failed node's status wins, otherwise succeed. For
        // example, nodes {succeed, failed} give failed.
        nodes.firstOrNull { it.status.isFailed() }?.status ?: RunNodeStatus.succeed
      }
    }
  }


  companion object : Mixin<RunConfigEntity>(RunConfigEntity::class) {
    val NodesAttr = manyRef<RunNodeEntity>("nodes")
    val NameAttr = requiredValue("name", String.serializer())
    val NavigationKeyAttr = optionalValue("navigationKey", String.serializer())
    val TypeAttr = requiredValue("type", TaskType.serializer(), Indexing.INDEXED)
  }
}
