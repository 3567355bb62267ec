package fleet.common.run.api.v2

import fleet.api.ProjectRootId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface TaskError {
  @Serializable
  @SerialName("Message")
  data class Message(val message: String): TaskError

  @Serializable
  @SerialName("SmartModeRequired")
  data object SmartModeRequired : TaskError

  @Serializable
  @SerialName("BackendNotReady")
  data class BackendNotReady(val reason: String) : TaskError

  @Serializable
  @SerialName("InactiveProjectRoot")
  data class InactiveProjectRoot(
    val projectRootId: ProjectRootId
  ) : TaskError
}
