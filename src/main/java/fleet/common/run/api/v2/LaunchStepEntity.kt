/*
 * Stores one step of a launch: the task it runs, its status and a serialized task description,
 * with a required reference to its launch. Companion lookups go from a task identifier to its
 * steps, optionally narrowed to one launch given either as an entity or as a launch id. Typed
 * launcher parameters are decoded from the description through a cached query.
 */
package fleet.common.run.api.v2

import com.jetbrains.rhizomedb.Indexing
import com.jetbrains.rhizomedb.RefFlags
import com.jetbrains.rhizomedb.cachedQuery
import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.getRequired
import fleet.common.run.api.RunNodeStatus
import fleet.common.run.api.v2.internal.DeserializedParamsCachedQuery
import fleet.common.run.api.v2.internal.SerializableTaskLaunchDescription
import fleet.kernel.DurableEntityType
import kotlinx.serialization.KSerializer
import com.jetbrains.rhizomedb.Entity

class LaunchStepEntity<T>(override val eid: Int) : Entity {
  /**
   * The factory builds every step as LaunchStepEntity<Any>; the type argument only matters when
   * taskParams is called.
   */
  companion object : DurableEntityType<LaunchStepEntity<*>>(LaunchStepEntity::class, { LaunchStepEntity<Any>(it) }) {
    // CASCADE_DELETE_BY removes the step when its launch is deleted.
    internal val launchEntityAttr = requiredRef<LaunchEntity>("launchEntity", RefFlags.CASCADE_DELETE_BY)
    internal val statusAttr = requiredValue("status", RunNodeStatus.serializer())
    // INDEXED so that steps can be looked up by task identifier.
    internal val taskIdentifierAttr = requiredValue("taskId", TaskIdentifier.serializer(), Indexing.INDEXED)
    internal val taskDescriptionAttr = requiredValue("taskParams", SerializableTaskLaunchDescription.serializer())

    fun entity(taskIdentifier: TaskIdentifier, launchUid: LaunchUID): LaunchStepEntity<*>? {
      // Returns null when no launch has this id, before any steps are searched.
      val launchEntity = entity(LaunchEntity.launchUidAttr, launchUid) ?: return null
      return entity(taskIdentifier, launchEntity)
    }

    // The single step of the task within the given launch; null if there is none or more than one.
    fun entity(taskIdentifier: TaskIdentifier, launchEntity: LaunchEntity): LaunchStepEntity<*>? {
      return entities(taskIdentifierAttr, taskIdentifier).singleOrNull { it.launchEntity == launchEntity }
    }

    fun entities(taskIdentifier: TaskIdentifier): Set<LaunchStepEntity<*>> {
      return entities(taskIdentifierAttr, taskIdentifier)
    }
  }

  val taskIdentifier: TaskIdentifier by taskIdentifierAttr
  /**
   * Read through the launch reference, so it stays in step with the owning launch.
   */
  val launchUid: LaunchUID get() = launchEntity.launchUid
  val launchEntity: LaunchEntity by launchEntityAttr
  val status: RunNodeStatus by statusAttr
  val taskPresentation: TaskPresentation get() = getRequired(taskDescriptionAttr).presentation

  @Suppress("UNCHECKED_CAST")
  fun taskParams(serializer: KSerializer<T>): TaskLauncherParams<T> = cachedQuery(DeserializedParamsCachedQuery(this, serializer))
}
