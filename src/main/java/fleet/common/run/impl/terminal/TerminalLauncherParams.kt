/*
 * Serializable options carried by the terminal launcher modifier: caret shape, hacks and an
 * optional profile.
 */
package fleet.common.run.impl.terminal

import fleet.api.exec.CursorShape
import fleet.navigation.common.api.Profile
import fleet.protocol.run.Hacks
import kotlinx.serialization.Serializable

@Serializable
data class TerminalLauncherParams(
  val caretShape: CursorShape,
  val hacks: Hacks,
  val profile: Profile?,
)
