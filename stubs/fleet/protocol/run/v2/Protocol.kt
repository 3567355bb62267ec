// Stand-in for the platform's run protocol identifiers and task payloads.
package fleet.protocol.run.v2

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class AllowParallelRunParams(val allowParallelRun: Boolean)

@Serializable
data class TaskProviderId(val id: String)

@Serializable
data class TaskDescriptor(val id: String)

@Serializable
data class TaskTypeId(val id: String)

@Serializable
data class TaskModifierKind(val id: String)

@Serializable
data class RpcTask(val type: TaskTypeId, val task: JsonObject)
