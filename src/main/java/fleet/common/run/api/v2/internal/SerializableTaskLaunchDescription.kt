/*
 * Bundles everything needed to launch a task into one kotlinx-serializable value, with the launch
 * parameters kept as raw JSON.
 */
package fleet.common.run.api.v2.internal

import fleet.common.run.api.v2.TaskIdentifier
import fleet.common.run.api.v2.TaskPresentation
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Serialization only works if TaskIdentifier, TaskPresentation and
 * SerializableTaskLauncherModifier are serializable too.
 */
@Serializable
data class SerializableTaskLaunchDescription(
  val taskId: TaskIdentifier,
  val launcherId: String,
  val params: JsonElement,
  val presentation: TaskPresentation,
  val launcherModifiers: List<SerializableTaskLauncherModifier>
)
