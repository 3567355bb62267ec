/*
 * Defines a durable shared notification payload saying that a configuration provider has detected
 * workspace configurations; it stores the provider's id, its name and how many configurations it
 * found as required attributes, read through delegated properties.
 */
package fleet.common.run.impl

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Indexing
import fleet.common.notifications.SharedNotificationPayload
import fleet.kernel.DurableEntityType
import fleet.util.UID
import kotlinx.serialization.builtins.serializer

data class WorkspaceConfigurationsAvailableNotificationPayload(override val eid: EID) :
  SharedNotificationPayload {
  companion object :
    DurableEntityType<WorkspaceConfigurationsAvailableNotificationPayload>(WorkspaceConfigurationsAvailableNotificationPayload::class, ::WorkspaceConfigurationsAvailableNotificationPayload) {
    /**
     * The unique index on the provider id allows at most one payload entity per provider at a
     * time.
     */
    val ConfigurationProviderIdAttr = requiredValue("configurationProviderId", UID.serializer(), Indexing.UNIQUE)
    val ConfigurationProviderNameAttr = requiredValue("configurationProviderName", String.serializer())
    val DetectedConfigurationsCountAttr = requiredValue("detectedConfigurationsCount", Int.serializer())
  }

  val configurationProviderId by ConfigurationProviderIdAttr
  val configurationProviderName by ConfigurationProviderNameAttr
  val detectedConfigurationsCount by DetectedConfigurationsCountAttr
}
