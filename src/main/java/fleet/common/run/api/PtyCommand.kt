/*
 * Defines the serializable commands of a PtyCommand stream (history lines, screen updates, process
 * launch, and the start and completion of an execution unit), each carrying a timestamp and a
 * metadata map.
 */
package fleet.common.run.api

import fleet.api.ProtocolPath
import fleet.api.exec.Line
import fleet.api.exec.ScreenState
import kotlinx.serialization.Serializable

@Serializable
sealed class PtyCommand : CommandWithMeta {
  /**
   * Every variant overrides this in its constructor, so callers can order commands by time without
   * matching on the variant.
   */
  abstract val timestamp: Long

  /**
   * The meta map defaults to empty, so a payload without it still decodes.
   */
  @Serializable
  data class AppendHistory(val line: Line, val lineNumber: Long, override val timestamp: Long, override val meta: Map<String, String> = emptyMap()) : PtyCommand()

  @Serializable
  data class UpdateScreen(val screen: ScreenState, override val timestamp: Long, override val meta: Map<String, String> = emptyMap()) : PtyCommand()

  @Serializable
  data class ProcessLaunched(val command: String, val pid: Int, override val timestamp: Long, override val meta: Map<String, String> = emptyMap()) : PtyCommand()

  @Serializable
  data class ExecutionUnitBegin(val command: String, override val timestamp: Long, override val meta: Map<String, String> = emptyMap()) : PtyCommand()

  /**
   * workingDirectory is nullable but has no default, so the constructor always needs a value for
   * it, even if that value is null.
   */
  @Serializable
  data class ExecutionUnitComplete(val screen: List<Line>,
                                   val prompt: List<Line>,
                                   val exitCode: Int,
                                   val elapsedTime: Long,
                                   val workingDirectory: ProtocolPath?,
                                   override val timestamp: Long,
                                   override val meta: Map<String, String> = emptyMap()) : PtyCommand()

}
