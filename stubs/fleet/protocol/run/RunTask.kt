// Stand-in for the platform's legacy run protocol: a task to run, its type, and terminal hacks.
package fleet.protocol.run

import fleet.api.FileAddress
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class TaskType(val id: String)

@Serializable
data class RunTask(
  val type: TaskType,
  val title: String,
  val task: JsonElement,
  val workingDir: FileAddress,
  val meta: Map<String, String> = emptyMap(),
)

@Serializable
data class Hacks(val flags: Set<String> = emptySet())
