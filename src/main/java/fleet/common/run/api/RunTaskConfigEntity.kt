/*
 * Defines a durable entity that pairs a serialized RunTask with an optional reference to a
 * SharedProjectRootEntity. The companion registers both attributes on a type derived from
 * RunConfigEntity, and the two properties read them by delegation.
 */
package fleet.common.run.api

import com.jetbrains.rhizomedb.EID
import fleet.common.fs.SharedProjectRootEntity
import fleet.kernel.DurableEntityType
import fleet.protocol.run.RunTask

@Deprecated("Legacy run api. Equivalent in new run api: Custom taskProvider extension.")
data class RunTaskConfigEntity(override val eid: EID) : RunConfigEntity {
  companion object : DurableEntityType<RunTaskConfigEntity>(RunTaskConfigEntity::class, ::RunTaskConfigEntity, RunConfigEntity) {
    val RunTaskAttr = requiredValue("runTask", RunTask.serializer())
    val SharedProjectRootEntityAttr = optionalRef<SharedProjectRootEntity>("sharedProjectRootEntity")
  }

  val runTask: RunTask by RunTaskAttr
  val sharedProjectRootEntity: SharedProjectRootEntity? by SharedProjectRootEntityAttr
}
