/*
 * Defines the serializable failure variants a task can report, and Either helpers that wrap a
 * variant as the error side.
 */
package fleet.common.run.api.v2

import fleet.api.ProjectRootId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import fleet.util.Either

/**
 * The SerialName values act as the type tags when encoding, so renaming a Kotlin class leaves the
 * encoded form unchanged.
 */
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

fun <T> Either.Companion.taskError(message: String) =
    error(TaskError.Message(message))

/**
 * SmartModeRequired is a single object, so every call wraps the same instance, while the other
 * helpers build a new value each time.
 */
fun <T> Either.Companion.smartModeRequired() =
    error(TaskError.SmartModeRequired)

fun <T> Either.Companion.backendNotReady(reason: String) =
    error(TaskError.BackendNotReady(reason))

fun <T> Either.Companion.inactiveProjectRoot(projectRootId: ProjectRootId) =
    error(TaskError.InactiveProjectRoot(projectRootId))
