/*
 * Declares the setting key for a run environment file, kept as a relative existing file path and
 * allowed in local, host or project settings.
 */
package fleet.common.run.impl

import fleet.common.settings.SettingsKey
import fleet.common.settings.SettingsLocation
import fleet.schema.protocol.RelativeExistingFilePath
import fleet.util.enumSetOf

val RunEnvFileSetting: SettingsKey<RelativeExistingFilePath> = SettingsKey(
  "run.environmentFile",
  RelativeExistingFilePath(""),
  RelativeExistingFilePath.serializer(),
  false,
  locations = enumSetOf(SettingsLocation.LOCAL, SettingsLocation.HOST, SettingsLocation.PROJECT),
  schema = null
)
