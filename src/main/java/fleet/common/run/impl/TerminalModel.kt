/*
 * Collects terminal settings and lookups: a shell-name metadata key, a host-level output buffer
 * size setting, and a search for a user's pty owner entity of a terminal.
 */
package fleet.common.run.impl

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.entities
import fleet.common.settings.SettingsKey
import fleet.common.settings.SettingsLocation
import fleet.common.user.UserEntity
import fleet.schema.protocol.ConfigSchema
import fleet.util.enumSetOf
import fleet.util.singleOrNullOrThrow
import kotlinx.serialization.builtins.serializer

const val TERMINAL_SHELL_NAME_META = "TERMINAL_SHELL_NAME"

/**
 * Defaults to 1000 lines; the schema limits values to 100 through 1,000,000.
 */
val outputBufferLines: SettingsKey<Int> = SettingsKey(
  "terminal.outputBufferLines",
  1000,
  Int.serializer(),
  false,
  locations = enumSetOf(SettingsLocation.HOST),
  schema = ConfigSchema.IntRange(min = 100, max = 1_000_000)
)

// Throws if more than one pty owner entity of the terminal belongs to the given user
@Suppress("unused")
fun findPtyOwnerEntity(terminal: Entity, owner: UserEntity): PtyOwnerEntity? {
  // Takes every PtyOwnerEntity whose pty attribute points at the terminal, keeps those owned by
  // the user, and returns null when none match.
  return entities(PtyOwnerEntity.ptyAttr, terminal).singleOrNullOrThrow { it.owner == owner }
}
