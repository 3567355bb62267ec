/*
 * Pairs a modifier kind with the serializer for that modifier's value type.
 */
package fleet.common.run.api.v2

import kotlinx.serialization.KSerializer

data class TaskLauncherModifier<LM>(val kind: TaskLauncherModifierKind, val serializer: KSerializer<LM>)
