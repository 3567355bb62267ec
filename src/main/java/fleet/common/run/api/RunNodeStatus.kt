/*
 * Models a run node's state as a closed, serializable set of cases, each tagged by its serial
 * name, with shared Finished values for an aborted run and for exit code zero.
 */
package fleet.common.run.api

import fleet.api.ExitStatus
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface RunNodeStatus {

  companion object {
    val aborted: RunNodeStatus = Finished(ExitStatus.Aborted)
    val succeed: RunNodeStatus = Finished(ExitStatus.ExitCode(0))
  }

  @Serializable
  @SerialName("NotStarted")
  data object NotStarted : RunNodeStatus

  @Serializable
  @SerialName("Running")
  data object Running : RunNodeStatus

  @Serializable
  @SerialName("Suspended")
  data object Suspended : RunNodeStatus

  /**
   * The exit status may be null here, whereas Finished always requires one.
   */
  @Serializable
  @SerialName("Finishing")
  data class Finishing(val exitStatus: ExitStatus?) : RunNodeStatus

  @Serializable
  @SerialName("Finished")
  data class Finished(val exitStatus: ExitStatus) : RunNodeStatus

}
