/*
 * Serializable display data for a task: subtitle and icon optional, temporary off by default.
 */
package fleet.common.run.api.v2

import fleet.api.codeinsight.ProtocolIcon
import kotlinx.serialization.Serializable

@Serializable
data class TaskPresentation(
  val title: String,
  val subtitle: String? = null,
  val icon: ProtocolIcon? = null,
  val temporary: Boolean = false,
)
