package fleet.common.run.api.v2

import fleet.api.ProjectRootId
import fleet.util.Either

/**
 * Shorthands that wrap each TaskError case as the error side of an Either.
 */
fun <T> Either.Companion.taskError(message: String) =
    error(TaskError.Message(message))

fun <T> Either.Companion.smartModeRequired() =
    error(TaskError.SmartModeRequired)

fun <T> Either.Companion.backendNotReady(reason: String) =
    error(TaskError.BackendNotReady(reason))

fun <T> Either.Companion.inactiveProjectRoot(projectRootId: ProjectRootId) =
    error(TaskError.InactiveProjectRoot(projectRootId))
