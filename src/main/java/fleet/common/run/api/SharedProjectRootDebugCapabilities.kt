/*
 * Durable entity that records, for one shared project root, whether debugging is available and
 * which task types the root supports; guessLocation in RunTasks reads it to choose a root for a
 * task type.
 */
package fleet.common.run.api

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.RefFlags

import fleet.common.fs.SharedProjectRootEntity
import fleet.kernel.DurableEntityType
import fleet.protocol.run.TaskType

import kotlinx.serialization.builtins.SetSerializer

@Suppress("unused")
@Deprecated("Legacy run api. Was never supposed to be part of the api.")
data class SharedProjectRootDebugCapabilities(override val eid: EID) : Entity {
  companion object : DurableEntityType<SharedProjectRootDebugCapabilities>(
    SharedProjectRootDebugCapabilities::class,
    ::SharedProjectRootDebugCapabilities,
  ) {
    /**
     * UNIQUE allows at most one capabilities entity per root, and CASCADE_DELETE_BY removes it
     * when that root is deleted.
     */
    val SharedProjectRootAttr = requiredRef<SharedProjectRootEntity>("sharedProjectRoot", RefFlags.UNIQUE, RefFlags.CASCADE_DELETE_BY)
    val DebugAvailabilityAttr = requiredValue("debugAvailability", DebugAvailability.serializer())
    val SupportedRunTaskTypesAttr = requiredValue("supportedRunTaskTypes", SetSerializer(TaskType.serializer()))
  }

  val sharedProjectRoot: SharedProjectRootEntity by SharedProjectRootAttr
  val debugAvailability: DebugAvailability by DebugAvailabilityAttr
  val supportedRunTaskTypes: Set<TaskType> by SupportedRunTaskTypesAttr
}
