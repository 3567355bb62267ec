// Stand-in for the platform's protocol value types: exit statuses, ids, locations, results, and
// the host's process environment and files.
package fleet.api

import fleet.common.topology.Filesystem
import kotlinx.serialization.Serializable
import java.io.File

@Serializable
sealed interface ExitStatus {
  @Serializable
  data class ExitCode(val code: Int) : ExitStatus

  @Serializable
  data class Signal(val signal: Int) : ExitStatus

  @Serializable
  data object Aborted : ExitStatus

  @Serializable
  data object Other : ExitStatus
}

fun ExitStatus.isSuccess(): Boolean = this == ExitStatus.ExitCode(0)

@Serializable
data class ProjectRootId(val id: String)

@Serializable
data class UserId(val id: String)

@Serializable
data class WorkspaceId(val id: String)

@Serializable
data class BuildProgressId(val id: String)

@Serializable
data class BuildResult(val success: Boolean)

@Serializable
data class Location(val file: FileAddress? = null, val directory: FileAddress? = null)

@Serializable
data class IOError(val message: String)

sealed interface RpcResult<out T, out E> {
  data class Success<out T>(val value: T) : RpcResult<T, Nothing>

  companion object {
    fun <T, E> success(value: T): RpcResult<T, E> = Success(value)
  }
}

/** Runs processes on a host; here, the local machine. */
object ExecApi

fun ExecApi.getEnvironment(): Map<String, String> = System.getenv()

fun Filesystem.readFileAndUnwrap(path: ProtocolPath): ByteArray = File(path.path).readBytes()
