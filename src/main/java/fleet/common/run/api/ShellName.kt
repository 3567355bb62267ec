/*
 * Lists the recognised shell kinds, with OTHER for anything unrecognised.
 */
package fleet.common.run.api

import kotlinx.serialization.Serializable

@Serializable
enum class ShellName {
  bash,
  csh,
  fish,
  pwsh,
  sh,
  zsh,
  OTHER
}
