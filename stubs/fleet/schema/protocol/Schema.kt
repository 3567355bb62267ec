// Stand-in for the platform's settings schema types.
package fleet.schema.protocol

import kotlinx.serialization.Serializable

sealed interface ConfigSchema {
  data class IntRange(val min: Int, val max: Int) : ConfigSchema
}

@Serializable
data class RelativeExistingFilePath(val path: String)
