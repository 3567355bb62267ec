/*
 * Pairs a task launcher modifier kind with its parameters, which are kept as an untyped JSON
 * element and are serializable through kotlinx.serialization.
 */
package fleet.common.run.api.v2.internal

import fleet.common.run.api.v2.TaskLauncherModifierKind
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class SerializableTaskLauncherModifier(val modifierKind: TaskLauncherModifierKind, val modifierParams: JsonElement)
