/*
 * Holds the data for a notification about a run task execution problem as a durable entity that
 * implements SharedNotificationPayload.
 */
package fleet.common.run.impl

import com.jetbrains.rhizomedb.EID
import fleet.common.notifications.SharedNotificationPayload
import fleet.kernel.DurableEntityType
import kotlinx.serialization.builtins.serializer

/**
 * Both fields are required values, so a payload is created with a description and the name of the
 * affected run configuration.
 */
data class RunTaskExecutionProblemNotificationPayload(override val eid: EID) : SharedNotificationPayload {
  val description: String by DescriptionAttr
  val runConfigurationName: String by RunConfigurationNameAttr

  companion object : DurableEntityType<RunTaskExecutionProblemNotificationPayload>(RunTaskExecutionProblemNotificationPayload::class, ::RunTaskExecutionProblemNotificationPayload) {
    val DescriptionAttr = requiredValue("description", String.serializer())
    val RunConfigurationNameAttr = requiredValue("runConfigurationName", String.serializer())
  }
}
