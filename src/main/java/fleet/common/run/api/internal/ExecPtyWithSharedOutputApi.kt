/*
 * Declares an RPC interface for running a command that writes to a given PtyOutput, and for
 * stopping it later using that same PtyOutput as the handle. Both abort calls take a grace period
 * in seconds and return a Deferred that the caller can await separately.
 */
package fleet.common.run.api.internal

import fleet.api.topology.ApiKey
import fleet.common.run.api.v2.CliTaskLauncherParams
import fleet.common.run.api.v2.CommandLineParams
import fleet.common.user.UserEntity
import fleet.kernel.DurableRef
import fleet.navigation.common.api.PtyOutput
import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import fleet.rpc.remoteApiDescriptor

import kotlinx.coroutines.Deferred

@Rpc
interface ExecPtyWithSharedOutputApi : RemoteApi<Unit> {
  suspend fun exec(
    ptyOutput: PtyOutput,
    initiator: DurableRef<UserEntity>?,
    args: CommandLineParams,
    cliParams: CliTaskLauncherParams,
  )

  suspend fun abort(ptyOutput: PtyOutput, gracefulShutdownSeconds: Int): Deferred<Unit>

  suspend fun abortAndCleanup(ptyOutput: PtyOutput, gracefulShutdownSeconds: Int): Deferred<Unit>

  /**
   * The companion acts as this interface's ApiKey, delegating to a key built from the generated
   * remote descriptor.
   */
  companion object : ApiKey<ExecPtyWithSharedOutputApi> by ApiKey(remoteApiDescriptor<ExecPtyWithSharedOutputApi>())
}
