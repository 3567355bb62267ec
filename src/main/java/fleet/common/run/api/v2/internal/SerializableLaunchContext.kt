/*
 * Bundles a launch request that kotlinx.serialization can encode: the selected task, per-task
 * modifier kinds and open-map contexts keyed by task identifier, a provider context id with an
 * already-serialized value, and a reusability flag.
 */
package fleet.common.run.api.v2.internal

import fleet.common.run.api.v2.RunContextDomain
import fleet.common.run.api.v2.TaskIdentifier
import fleet.protocol.run.v2.TaskModifierKind
import fleet.util.openmap.SerializableOpenMap
import fleet.util.openmap.SerializedValue
import kotlinx.serialization.Serializable

/**
 * The generated serializer requires every property type, including the map keys and values, to be
 * serializable too.
 */
@Serializable
data class SerializableLaunchContext(
  val selectedTaskId: TaskIdentifier,
  val taskModifiers: Map<TaskIdentifier, Set<TaskModifierKind>>,
  val runTasksContext: Map<TaskIdentifier, SerializableOpenMap<RunContextDomain>>,
  val providerContextId: String,
  val providerContextValue: SerializedValue,
  val isReusable: Boolean,
)
