/*
 * Captures a run task as a serializable sealed hierarchy: document-based snapshots hold a mutable
 * group name and no navigation key, while task-based ones add a project root, which the provided
 * variant makes required along with optional group and file details.
 */
package fleet.common.run.impl

import fleet.api.FileAddress
import fleet.api.ProjectRootId
import fleet.protocol.run.RunTask
import kotlinx.serialization.Serializable

@Serializable
internal sealed interface RunConfigSnapshot {

  val runTask: RunTask
  val navigationKey: String?

  @Serializable
  data class DocumentBased(override val runTask: RunTask,
                           var groupName: String) : RunConfigSnapshot {
    // Always null, so document-based snapshots cannot be navigated to by key.
    override val navigationKey: String?
      get() = null
  }

  @Serializable
  sealed interface TaskBased : RunConfigSnapshot {
    val projectRootId: ProjectRootId?
  }

  @Serializable
  data class Provided(override val runTask: RunTask,
                      override val projectRootId: ProjectRootId,
                      override val navigationKey: String?,
                      val groupId: String?,
                      val fileAddress: FileAddress?) : TaskBased

  @Serializable
  data class Other(override val runTask: RunTask,
                   override val projectRootId: ProjectRootId?,
                   override val navigationKey: String?) : TaskBased
}
