/*
 * Concrete durable node class identified only by its entity id. Its attributes come from the
 * RunNodeEntity mixin passed to its entity type.
 */
package fleet.common.run.api

import fleet.kernel.DurableEntityType

@Deprecated("Legacy run api. Equivalent in new run api: LaunchEntity and LaunchStepEntity for reading, and LauncherApi for writing operations.")
data class RunNodeEntityImpl(override val eid: Int) : RunNodeEntity {
  companion object : DurableEntityType<RunNodeEntityImpl>(RunNodeEntityImpl::class, ::RunNodeEntityImpl, RunNodeEntity)
}
