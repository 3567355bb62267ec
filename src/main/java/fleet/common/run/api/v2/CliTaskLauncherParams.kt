/*
 * Describes the working directory and environment of a command line task, registers them as the
 * "cli" launcher modifier, and merges the final environment map. The env file is read from its own
 * host, while host variables come from the working directory's host.
 */
package fleet.common.run.api.v2

import fleet.api.FileAddress
import fleet.api.getEnvironment
import fleet.api.readFileAndUnwrap
import fleet.common.run.impl.v2.parseEnvFile
import fleet.common.topology.Filesystem
import fleet.common.topology.Host
import fleet.kernel.rete.first
import fleet.util.async.catching
import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers
import kotlinx.serialization.Serializable

/**
 * Parameters of a command line task: its [workingDir], its [environment]
 * and an optional [environmentFile] with more variables.
 */
@Serializable
data class CliTaskLauncherParams(val workingDir: FileAddress,
                                 val environment: Map<String, String>,
                                 val environmentFile: FileAddress? = null)

val CliTaskLauncherModifier: TaskLauncherModifier<CliTaskLauncherParams> = TaskLauncherModifier(TaskLauncherModifierKind("cli"),
                                                                                                 CliTaskLauncherParams.serializer())

// Host environment (if requested), overridden by the env file, overridden by the explicit environment.
internal suspend fun CliTaskLauncherParams.effectiveEnvironment(includeHostEnv: Boolean): Map<String, String> {
  val envFromFile = environmentFile?.let { envFile ->
    val filesystem = first(Filesystem.query(envFile.hostId))
    // A failed read or parse is logged and treated as an empty map, so the launch still proceeds.
    catching {
      val env = filesystem.readFileAndUnwrap(envFile.path).decodeToString()
      parseEnvFile(env)
    }.onFailure { e ->
      logger.warn(e) { "Failed to read env file $environmentFile" }
    }.getOrNull()
  } ?: emptyMap()
  val hostEnv = if (includeHostEnv) {
    // Uses the working directory's host, which may differ from the env file's host.
    val host = first(Host.query(workingDir.hostId))
    host.exec.getEnvironment()
  }
  else {
    emptyMap()
  }
  /**
   * On duplicate keys the right map wins, e.g. host PATH=a, file PATH=b, explicit PATH=c gives
   * PATH=c.
   */
  return hostEnv + envFromFile + environment
}

private val logger: KLogger = KLoggers.logger(CliTaskLauncherParams::class)
