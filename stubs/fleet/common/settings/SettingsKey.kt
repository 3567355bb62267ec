// Stand-in for the platform's settings keys.
package fleet.common.settings

import fleet.schema.protocol.ConfigSchema
import kotlinx.serialization.KSerializer

enum class SettingsLocation { LOCAL, HOST, PROJECT }

data class SettingsKey<T>(
  val key: String,
  val defaultValue: T,
  val serializer: KSerializer<T>,
  val hidden: Boolean,
  val locations: Set<SettingsLocation>,
  val schema: ConfigSchema?,
)
