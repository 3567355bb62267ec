/*
 * Provides factory functions that create launch and launch-step entities inside a change scope,
 * plus a suspend helper that rewrites a step's status in shared state. Creating a launch also
 * links it to any entities that were waiting for it by launch UID.
 */
package fleet.common.run.impl.v2

import com.jetbrains.rhizomedb.ChangeScope
import fleet.common.run.api.RunNodeStatus
import fleet.common.run.api.v2.LaunchEntity
import fleet.common.run.api.v2.LaunchStepEntity
import fleet.common.run.api.v2.LaunchUID
import fleet.common.run.api.v2.RunLaunchContextEntity
import fleet.common.run.api.v2.internal.EntityWithLazyLaunchEntityRef
import fleet.common.run.api.v2.internal.SerializableLaunchContext
import fleet.common.run.api.v2.internal.SerializableTaskLaunchDescription
import fleet.common.user.UserEntity
import fleet.kernel.change
import fleet.kernel.shared

/**
 * The linking runs in the same change as the creation, so the launch and its links appear
 * together.
 */
fun ChangeScope.LaunchEntity(
  launchUid: LaunchUID,
  initiator: UserEntity?,
  context: SerializableLaunchContext,
): LaunchEntity {
  return new(LaunchEntity) {
    it.set(LaunchEntity.launchUidAttr, launchUid)
    it.set(LaunchEntity.initiatorAttr, initiator)
    it.set(RunLaunchContextEntity.contextAttr, context)
  }.also { launchEntity ->
    // entities created before the launch are linked to it now
    EntityWithLazyLaunchEntityRef.byLaunchId(launchUid).forEach {
      // linkRef is called on each waiting entity, with the new launch as its argument.
      with(it) { linkRef(launchEntity) }
    }
  }
}

/**
 * The task id is stored in its own attribute as well as inside the full description.
 */
fun ChangeScope.LaunchStepEntity(
  launchEntity: LaunchEntity,
  taskDescription: SerializableTaskLaunchDescription,
  status: RunNodeStatus,
): LaunchStepEntity<*> = new(LaunchStepEntity) {
  it.set(LaunchStepEntity.launchEntityAttr, launchEntity)
  it.set(LaunchStepEntity.taskIdentifierAttr, taskDescription.taskId)
  it.set(LaunchStepEntity.taskDescriptionAttr, taskDescription)
  it.set(LaunchStepEntity.statusAttr, status)
}

/**
 * Opens its own change and writes through shared, so the caller does not need a ChangeScope; the
 * old status is overwritten.
 */
suspend fun LaunchStepEntity<*>.updateStatus(runNodeStatus: RunNodeStatus) {
  change {
    shared {
      set(this@updateStatus, LaunchStepEntity.statusAttr, runNodeStatus)
    }
  }
}
