/*
 * Classifies a shell program as a ShellName by the last segment of its path, using the host OS to
 * parse that path.
 */
package fleet.common.run.api

import fleet.api.FileAddress
import fleet.api.Os
import fleet.api.ProtocolPath
import fleet.common.run.api.v2.CommandLineParams
import fleet.common.topology.Filesystem

fun CommandLineParams.shellName(workingDir : FileAddress) : ShellName? {
  // Throws IllegalArgumentException when no filesystem service is registered for the working
  // directory's host.
  val entry = requireNotNull(Filesystem.lookup(workingDir.hostId)) { "No fs service for $workingDir" }
  return shellName(program, entry.os)
}

fun shellName(shellPath: String, os: Os): ShellName {
  // If the path can't be parsed for this OS, the raw string itself is matched, so "/bin/zsh" gives
  // zsh.
  val name = ProtocolPath.ofOrNull(shellPath, os = os)?.name ?: shellPath
  return when (name) {
    "powershell.exe", "pwsh.exe", "pwsh" -> ShellName.pwsh
    "sh" -> ShellName.sh
    "csh" -> ShellName.csh
    "zsh" -> ShellName.zsh
    "bash" -> ShellName.bash
    "fish" -> ShellName.fish
    else -> ShellName.OTHER
  }
}
