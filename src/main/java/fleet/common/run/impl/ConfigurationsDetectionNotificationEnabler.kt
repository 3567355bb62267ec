/*
 * Keeps a durable boolean enable flag per workspace, held in a rhizomedb entity whose two
 * attributes are both required.
 */
package fleet.common.run.impl

import com.jetbrains.rhizomedb.Attributes
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.Indexing
import fleet.api.WorkspaceId
import fleet.kernel.DurableEntityType
import kotlinx.serialization.builtins.serializer

data class ConfigurationsDetectionNotificationEnabler(override val eid: EID) : Entity {
  val workspaceId: WorkspaceId by WorkspaceIdAttr
  val enable: Boolean by EnableAttr

  companion object : DurableEntityType<ConfigurationsDetectionNotificationEnabler>(
    ConfigurationsDetectionNotificationEnabler::class,
    ::ConfigurationsDetectionNotificationEnabler,
  ) {
    /**
     * UNIQUE indexing allows at most one enabler entity per workspace id, which makes the
     * workspace id a lookup key for the flag.
     */
    val WorkspaceIdAttr: Attributes<ConfigurationsDetectionNotificationEnabler>.Required<WorkspaceId> = requiredValue("workspaceId", WorkspaceId.serializer(), indexing = Indexing.UNIQUE)

    /**
     * Because this value is required, every enabler holds an explicit true or false and has no
     * unset state.
     */
    val EnableAttr: Attributes<ConfigurationsDetectionNotificationEnabler>.Required<Boolean> = requiredValue("enable", Boolean.serializer())
  }
}
