/*
 * Stores legacy run-tree nodes in the entity database with a title, an optional order and a
 * status, and classifies those statuses. Nodes form a tree through SequentialRunNodeEntity's nodes
 * attribute, which parent, root and traverse walk. Nodes are created in the shared change scope
 * under their title as key, and stopping one writes an aborted status inside a change. Run-task
 * configurations are found through ConfigurationComposition entities owned by an anchor entity,
 * and are updated or created in one change.
 */
package fleet.common.run.api

import com.jetbrains.rhizomedb.Mixin
import com.jetbrains.rhizomedb.getOptional
import com.jetbrains.rhizomedb.getRequired

import fleet.common.run.api.output.PtyOutputSubscriberEntity

import kotlinx.serialization.builtins.serializer
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.entityOnNonUniqueAttribute
import fleet.api.ExitStatus
import fleet.api.FileAddress
import fleet.api.isSuccess
import fleet.api.parent
import fleet.common.document.documentFileEntity
import fleet.common.document.maybeShared
import fleet.common.fs.SharedProjectRootEntity
import fleet.common.run.impl.ConfigurationComposition
import fleet.kernel.SharedChangeScope
import fleet.kernel.change
import fleet.kernel.shared
import fleet.kernel.withKey
import fleet.protocol.run.RunTask

@Deprecated("Legacy run api. Equivalent in new run api: LaunchEntity and LaunchStepEntity for reading, and LauncherApi for writing operations.")
interface RunNodeEntity : PtyOutputSubscriberEntity {
  val title: String
    get() = getRequired(TitleAttr)
  val order: Long?
    get() = getOptional(OrderAttr)
  val status: RunNodeStatus
    get() = getRequired(StatusAttr)

  companion object : Mixin<RunNodeEntity>(RunNodeEntity::class) {
    val TitleAttr = requiredValue("title", String.serializer())
    val OrderAttr = optionalValue("order", Long.serializer())
    val StatusAttr = requiredValue("status", RunNodeStatus.serializer())
  }
}

/**
 * Only Finished counts as terminal; a Finishing node is not terminal, so setStatusToStopped still
 * replaces its status.
 */
fun RunNodeStatus.isTerminal(): Boolean = this is RunNodeStatus.Finished

fun RunNodeStatus.isNotStarted(): Boolean = this == RunNodeStatus.NotStarted
fun RunNodeStatus.isRunning(): Boolean = this == RunNodeStatus.Running
fun RunNodeStatus.isSuspended(): Boolean = this == RunNodeStatus.Suspended
/**
 * Aborted is reported as soon as a Finishing status carries it, not only once the node is
 * Finished.
 */
fun RunNodeStatus.isAborted(): Boolean = when (this) {
  is RunNodeStatus.Finishing -> exitStatus == ExitStatus.Aborted
  is RunNodeStatus.Finished -> exitStatus == ExitStatus.Aborted
  else -> false
}


/**
 * A Finishing status with no exit status yet, and any non-finishing status, gives false. Otherwise
 * a nonzero exit code or a signal is a failure, so ExitCode(1) gives true, ExitCode(0) gives
 * false, and Aborted or Other give false.
 */
fun RunNodeStatus.isFailed(): Boolean { return when (this) {
  is RunNodeStatus.Finished -> exitStatus
  is RunNodeStatus.Finishing -> exitStatus ?: return false
  else -> return false
}.let {
  when (it) {
    is ExitStatus.ExitCode -> it.code != 0
    is ExitStatus.Signal -> true
    ExitStatus.Aborted -> false
    ExitStatus.Other -> false
  }
} }

/**
 * Uses the same rules as isFailed to pick the exit status, then defers to isSuccess; a Finishing
 * node without an exit status is not a success.
 */
fun RunNodeStatus.isSucceed(): Boolean {
  val exitStatus = when (this) {
    is RunNodeStatus.Finished -> exitStatus
    is RunNodeStatus.Finishing -> exitStatus ?: return false
    else -> return false
  }
  return exitStatus.isSuccess()
}

@Deprecated("Legacy run api. RunNodeEntity should have never been created manually.")
fun ChangeScope.RunNodeEntity(title: String): RunNodeEntity =
  shared { RunNodeEntity(title) }

@Deprecated("Legacy run api. RunNodeEntity should have never been created manually.")
fun SharedChangeScope.RunNodeEntity(title: String, status: RunNodeStatus = RunNodeStatus.Running): RunNodeEntity =
  withKey(title) {
    new(RunNodeEntityImpl) {
      it[RunNodeEntity.TitleAttr] = title
      it[RunNodeEntity.StatusAttr] = status
    }
  }

/**
 * Already finished nodes are left alone. Any other status, including Finishing, is replaced by
 * aborted in the shared scope.
 */
suspend fun RunNodeEntity.setStatusToStopped() {
  if (!status.isTerminal()) {
    change {
      shared {
        this@setStatusToStopped[RunNodeEntity.StatusAttr] = RunNodeStatus.aborted
      }
    }
  }
}

/**
 * The parent is the sequential node whose NodesAttr contains this node, or null for a top-level
 * node.
 */
val RunNodeEntity.parent: SequentialRunNodeEntity?
  get() = entityOnNonUniqueAttribute(SequentialRunNodeEntity.NodesAttr, this)

/**
 * Follows parent links until one is null. A node without a parent is its own root.
 */
val RunNodeEntity.root: RunNodeEntity
  get() = generateSequence(this) { it.parent }.last()

@Deprecated("Legacy run api. Equivalent in new run api: Custom taskProvider extension.")
suspend fun getOrCreateRunTaskConfiguration(
  runTask: RunTask,
  sharedProjectRootEntity: SharedProjectRootEntity?,
  owner: Entity,
  navigationKey: String? = null
): RunTaskConfigEntity? {
  // Fast path: if a config with this title already holds an equal runTask, it is returned without
  // opening a change.
  val config = lookupRunTaskConfig(owner, runTask.title)
  if (config?.runTask == runTask) {
    return config
  }
  // The lookup runs again inside the change. A found config has its runTask and navigationKey
  // overwritten but keeps its project root. Otherwise a new config is created in the shared scope.
  return change {
    maybeShared(owner) {
      lookupRunTaskConfig(owner, runTask.title)?.also { entity ->
        entity[RunTaskConfigEntity.RunTaskAttr] = runTask
        entity[RunConfigEntity.NavigationKeyAttr] = navigationKey
      } ?: shared {
        new(RunTaskConfigEntity) {
          it[RunConfigEntity.TypeAttr] = runTask.type
          it[RunConfigEntity.NameAttr] = runTask.title
          it[RunConfigEntity.NavigationKeyAttr] = navigationKey
          it[RunTaskConfigEntity.SharedProjectRootEntityAttr] = sharedProjectRootEntity
          it[RunTaskConfigEntity.RunTaskAttr] = runTask
        }
      }.also { runConfig ->
        new(ConfigurationComposition) {
          it[ConfigurationComposition.OwnerAttr] = owner
          it[ConfigurationComposition.RunConfigurationAttr] = runConfig
        }
      }
    }
  }
}

// The run document lives two levels below the project directory
fun DocumentBasedRunConfigEntity.findProjectDirectory(): FileAddress =
  requireNotNull(
    groupEntity.runDocument.document.documentFileEntity
      ?.fileAddress
      ?.parent()
      ?.parent()
  ) { "run.json should be a real file" }

/**
 * Returns the first config, among the compositions owned by the anchor, that is a
 * RunTaskConfigEntity whose name equals the title.
 */
private fun lookupRunTaskConfig(anchor: Entity, title: String): RunTaskConfigEntity? =
  entities(ConfigurationComposition.OwnerAttr, anchor).find {
    it.runConfiguration.name == title && it.runConfiguration is RunTaskConfigEntity
  }?.runConfiguration as? RunTaskConfigEntity

/**
 * Post-order walk: each child subtree, in sorted order, comes before its parent. For example,
 * sequential S with children A (order 2) and B (order 1) yields B, A, S.
 */
fun RunNodeEntity.traverse(): Sequence<RunNodeEntity> =
  sequence {
    if (this@traverse is SequentialRunNodeEntity) {
      this@traverse.nodes.sorted().forEach {
        yieldAll(it.traverse())
      }
    }
    yield(this@traverse)
  }

/**
 * compareBy places null orders before any non-null order, and nodes with equal orders are ordered
 * by title.
 */
private fun <T : RunNodeEntity> Collection<T>.sorted(): List<T> =
  sortedWith(compareBy({ it.order }, { it.title }))
