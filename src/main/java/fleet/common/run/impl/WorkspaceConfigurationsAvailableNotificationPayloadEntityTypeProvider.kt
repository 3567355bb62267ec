/*
 * Supplies WorkspaceConfigurationsAvailableNotificationPayload and
 * ConfigurationsDetectionNotificationEnabler as this provider's entity types, building a new list
 * on each read of entityTypes.
 */
package fleet.common.run.impl

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

object WorkspaceConfigurationsAvailableNotificationPayloadEntityTypeProvider : EntityTypeProvider {
  override val entityTypes: List<EntityType<*>> get() {
    return listOf(WorkspaceConfigurationsAvailableNotificationPayload, ConfigurationsDetectionNotificationEnabler)
  }
}
