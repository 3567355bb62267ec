/*
 * Declares the RPC interface for a pseudo-terminal output: attach to it, resize it and clear it,
 * with the companion object serving as its lookup key.
 */
package fleet.common.run.api.v2.internal

import fleet.api.topology.ApiKey
import fleet.common.run.api.PtyCommand
import fleet.common.run.api.StdinCommand
import fleet.common.user.UserEntity
import fleet.kernel.DurableRef
import fleet.navigation.common.api.PtyOutput
import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import kotlinx.coroutines.flow.Flow

@Rpc
interface AttachApiV2 : RemoteApi<Unit> {
  /**
   * The caller supplies stdin as a flow, and the returned flow delivers PTY commands in lists
   * rather than one at a time.
   */
  suspend fun attach(ptyOutput: PtyOutput, stdin: Flow<StdinCommand>, lastTimestamp: Long): Flow<List<PtyCommand>>
  suspend fun resize(ptyOutput: PtyOutput, requester: DurableRef<UserEntity>?, columns: Int, rows: Int)
  suspend fun clear(ptyOutput: PtyOutput)

  companion object : ApiKey<AttachApiV2> by ApiKey<AttachApiV2, Unit>()
}
